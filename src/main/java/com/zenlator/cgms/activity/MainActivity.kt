/*
 * Hosts the app's main screen: a pager of pages with a bottom navigation bar, a started and bound
 * MainService, and observers for app-wide LiveEventBus channels. onCreate runs a fixed sequence:
 * start the service, build views and bind, load glucose thresholds, ask for permissions, subscribe
 * to events, then fetch the device list if no sensor is known. Threshold values flow from the
 * server (mUserBg) into UserManager, Constant.hyper_value/hypo_value and the default transmitter
 * model, and then the chart is asked to redraw. The shared handler shows the new-sensor dialog
 * when sent a message and also runs the delayed permission prompts, so both end when it is cleared
 * in onDestroy.
 */
package com.zenlator.cgms.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.Message
import android.os.PowerManager
import android.provider.Settings
import android.text.TextUtils
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.annotation.NonNull
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentPagerAdapter
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.work.WorkManager

import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.gson.Gson
import com.ittianyu.bottomnavigationviewex.BottomNavigationViewEx
import com.jeremyliao.liveeventbus.LiveEventBus
import com.kongzue.dialog.v3.TipDialog
import com.kongzue.dialog.v3.WaitDialog
import com.zenlator.cgms.CgmsApplication
import com.zenlator.cgms.R
import com.zenlator.cgms.activity.base.BaseActivity
import com.zenlator.cgms.adapter.viewpager.MainViewPagerAdapter
import com.zenlator.cgms.constants.Constant
import com.zenlator.cgms.dialog.CgmConfirmDialog
import com.zenlator.cgms.dialog.CgmHospitalUpdateDialog
import com.zenlator.cgms.dialog.CgmToastDialog
import com.zenlator.cgms.dialog.ConfirmDialog
import com.zenlator.cgms.entity.AlertEntity
import com.zenlator.cgms.entity.Calibration
import com.zenlator.cgms.entity.TokenExpired
import com.zenlator.cgms.entity.objectbox.TransmitterEntity
import com.zenlator.cgms.entity.objectbox.event.CgmConfEntity
import com.zenlator.cgms.manager.ActivityManager
import com.zenlator.cgms.manager.AppUpdateManager
import com.zenlator.cgms.manager.ChartManager
import com.zenlator.cgms.manager.EventManager
import com.zenlator.cgms.manager.TransmitterManager
import com.zenlator.cgms.manager.UserManager
import com.zenlator.cgms.manager.model.CgmModel
import com.zenlator.cgms.service.MainService
import com.zenlator.cgms.util.ClickUtils
import com.zenlator.cgms.util.ContextUtils
import com.zenlator.cgms.util.EventUploadUtils
import com.zenlator.cgms.util.LogUtils
import com.zenlator.cgms.util.ToastUtil
import com.zenlator.cgms.util.permission.PermissionListener
import com.zenlator.cgms.viewmodel.DeviceViewModel
import com.zenlator.cgms.viewmodel.SettingsViewModel
import com.zenlator.cgms.viewmodel.UserViewModel
import com.zenlator.cgms.widget.MainViewPager
import com.tencent.mars.xlog.Log
import com.tencent.mmkv.MMKV

import java.util.Arrays
import java.util.Date

/**
 * The base view model vm (SettingsViewModel) is used only for the profile call in onCreate;
 * threshold settings go through the separate UserViewModel held in vmSetting.
 */
class MainActivity : BaseActivity<SettingsViewModel>() {
    /**
     * Page indexes into the pager, 0 to 4; HOME is also used as the bottom-bar item index whose
     * icon is enlarged in initView.
     */
    companion object {
      const val EVENT=4
      const val BG=3
      const val HOME=2
      const val TRENDS=1
      const val HISTORY=0

    }
    /**
     * Null until initConfig runs; the alertUpdateValue observer uses it to push threshold changes.
     */
    var vmSetting: UserViewModel? = null
    private var serviceBinder: MainService.MainServiceBinder? = null

    /**
     * Id of the first health-settings record from the server; it stays null when the server
     * returns no records, and threshold updates from alerts are skipped while it is null.
     */
    private var recordID:String?=null
    /**
     * The only message sent to handler, but handleMessage does not check msg.what, so any message
     * shows the new-sensor dialog.
     */
    val NEW_SENSOR = 1

    /**
     * Flags of fullscreenView captured in initView, so portrait mode can restore them after
     * landscape has set immersive flags.
     */
    private var systemUiVisibility = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        val intent = Intent(this, MainService::class.java)
        // From Android O on, a service started while the app may be in the background has to be
        // started as a foreground service.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(intent)
        } else {
            startService(intent)
        }
        // initView sets the pager adapter and binds the service, and initConfig creates vmSetting,
        // before the event observers that rely on them are registered.
        initView()
        initConfig()
        checkPermission()
        initLiveEvent()
        getDeviceList()
        var viewPager=findViewById<MainViewPager>(R.id.viewpager)

        viewPager.setCurrentItem(HOME)

        // A blank cached name triggers a profile fetch; the phone number is kept as the name only
        // if it is longer than 10 characters, so an 11-character value passes and a 10-character
        // one does not.
        var userName=MMKV.defaultMMKV().decodeString("user_name")

        if (userName.isNullOrBlank()) {
            vm.me()
            vm.meData.observe(this, Observer {
                userName = it.phoneNumber
                if (!(userName.isNullOrBlank()) && userName!!.length>10) {
                    UserManager.instance().name(userName!!)

                }

            })
        }

        var fromLogin=getIntent().getStringExtra("from_begin_login")
        // The constant is the receiver of equals, so a missing extra (null) simply fails the test;
        // events are loaded only when coming from the login page.
        if ("from_login_page".equals(fromLogin)) {
            EventManager.instance().load()
        }

        EventUploadUtils.downloadCgmData()
    }

    fun ignoreBatteryOptimization(activity: Activity) {
        val intent = Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS)
        intent.data = Uri.parse("package:" + activity.packageName)
        startActivity(intent)
    }

    private fun initView() {
        var viewPager=findViewById<MainViewPager>(R.id.viewpager)
        // Offscreen limit 4 keeps the fragments of the other four pages alive, while
        // BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT lets only the visible one reach the resumed state.
        viewPager.setOffscreenPageLimit(4)
        viewPager.adapter=MainViewPagerAdapter(supportFragmentManager,FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT)
        // These strings are cached in Constant so code without a Context can label times; they are
        // read again each time the activity is created, so they follow the current locale.
        Constant.strNow = resources.getString(R.string.now)
        Constant.strMinutesAgo = resources.getString(R.string.min_ago)

        UserManager.instance().userHealth
        ContextUtils.init(this)
        val bv = findViewById<BottomNavigationViewEx>(R.id.nav_view)

        var mainViewPager=findViewById<MainViewPager>(R.id.viewpager)
        // Links the bottom items to pager pages by index, so tapping an item changes the page and
        // swiping changes the selected item.
        bv.setupWithViewPager(mainViewPager)

        var topView=findViewById<TextView>(R.id.fullscreenView)
        systemUiVisibility=topView.systemUiVisibility

        // Clipping is turned off on the menu view and its parent so the enlarged HOME icon, pulled
        // up by a -23 top margin, can draw outside the bar.
        bv.bottomNavigationMenuView.clipChildren = false
        bv.bottomNavigationMenuView.clipToPadding = false;
        if (bv.bottomNavigationMenuView.parent is ViewGroup) {
            (bv.bottomNavigationMenuView.parent as ViewGroup).clipChildren = false;
            (bv.bottomNavigationMenuView.parent as ViewGroup).clipToPadding = false;
        }
        bv.setIconSizeAt(HOME, 56.0f, 56.0f);
        bv.setIconMarginTop(HOME, -23);

        // Binding is done in addition to starting the service; serviceBinder is only set once
        // serviceConn is called back, so it can still be null in onPause.
        bindService(Intent(this, MainService::class.java), serviceConn, Context.BIND_AUTO_CREATE)

        // Returning false leaves the current item selected; in share mode (shareUserEntity set)
        // the BG and event tabs are refused with a toast.
        bv.setOnNavigationItemSelectedListener(@SuppressLint("StringFormatInvalid")
        object : BottomNavigationView.OnNavigationItemSelectedListener {
            override fun onNavigationItemSelected(@NonNull item: MenuItem): Boolean {
                when (item.itemId) {
                    //点击底部导航事件
                    R.id.navigation_bg -> { //当手机处于共享模式
                        if (UserManager.shareUserEntity != null) {
                            ToastUtil.show(resources.getString(R.string.denied))
                            return false
                        }

                    }
                    R.id.navigation_event -> { //过去事件中
                        if (UserManager.shareUserEntity != null) {
                            ToastUtil.show(resources.getString(R.string.denied))
                            return false
                        }

                    }
                    else -> {


                    }
                }


                // All other items, and the two guarded items outside share mode, are accepted.
                return true
            }



        })
    }

    /**
     * Needs the server list only when there is no default model with a deviceID and the local
     * ObjectBox transmitter box is empty; if the box has rows but no default model, nothing is
     * fetched.
     */
    private fun getDeviceList() {
        //如果已经接入传感器
        val defaultModel = TransmitterManager.instance().defaultModel
        if(defaultModel !=null && defaultModel.deviceID != null){
            return
        }

        val boxStore = CgmsApplication.boxStore
        val transmitterBox = boxStore.boxFor<TransmitterEntity>(TransmitterEntity::class.java)
        val all = transmitterBox.all
        if (all==null||all.size == 0) {
            LogUtils.data("device list 0")
            UserManager.instance().getDeviceList(this)
        }
    }


    /**
     * The "from_begin" extra defaults to true, so only a launch that explicitly passes false skips
     * the server fetch; the observer below is registered in both cases.
     */
    private fun initConfig() {
        vmSetting = ViewModelProviders.of(this).get(UserViewModel::class.java)


        if (intent.getBooleanExtra("from_begin", true)) { //初始化设置配置表
            vmSetting?.getUserBgSetting()
        } else {
            LogUtils.data("切换语言、单位、样式..没有执行上面操作")
        }


        // A non-empty record list applies the server thresholds locally; an empty list does the
        // reverse and sends the current Constant defaults to the server.
        vmSetting?.mUserBg?.observe(this, Observer{

            var userHealthList=it
            userHealthList.records?.let { it1 ->
                if (it1.size > 0) {
                    // Only the first record is used, and its id becomes recordID for later
                    // updates.
                    UserManager.instance().updateHealth(userHealthList.records[0])
                    recordID=userHealthList.records[0].id
                    var userHealth=userHealthList.records[0]
                    val defaultModel = TransmitterManager.instance().defaultModel
                    // Upper and lower bounds are applied independently; a null bound leaves both
                    // the model and Constant unchanged, and when both are present the model is
                    // updated and the chart redrawn twice.
                    userHealth.glucoseUpper?.let { hyper ->
                        defaultModel?.let {
                           it.entity?.hyperThreshold= hyper
                        }

                        Constant.hyper_value=hyper

                        defaultModel?.let {
                            TransmitterManager.instance().updateModel(it)

                            // onUpdate is an optional callback; the chart is redrawn only when one
                            // has been set.
                            var onUpdate= ChartManager.instance().onUpdate
                                onUpdate?.let { it1 ->
                                    it1()
                                }
                            }
                    }

                    userHealth.glucoseLower?.let { hypo ->
                        defaultModel?.let {
                            it.entity?.hypoThreshold= hypo
                        }
                        Constant.hypo_value=hypo
                        defaultModel?.let {
                            TransmitterManager.instance().updateModel(it)
                            var onUpdate=ChartManager.instance().onUpdate
                            onUpdate?.let { it1 ->
                                it1()
                            }
                        }
                    }
                }
                else{
                    // linkedMapOf keeps insertion order, so the JSON reads
                    // {"glucoseUpper":…,"glucoseLower":…}.
                    val map = linkedMapOf(
                        "glucoseUpper" to Constant.hyper_value,
                        "glucoseLower" to Constant.hypo_value
                    )
                    var defaultModel=TransmitterManager.instance().defaultModel
                    if (defaultModel != null) {
                        defaultModel.entity?.hyperThreshold= Constant.hyper_value
                    }
                    if (defaultModel != null) {
                        defaultModel.entity?.hypoThreshold= Constant.hypo_value
                    }
                    defaultModel?.let {
                        TransmitterManager.instance().updateModel(it)
                        var onUpdate=ChartManager.instance().onUpdate
                        onUpdate?.let { it1 ->
                            it1()
                        }
                    }
                    val setting = Gson().toJson(map)
                    // Sent with a null id, and recordID is not set here, so alert-driven updates
                    // stay ignored until a later response carries a record.
                    vmSetting?.updateUserBgSetting(null,setting)
                }
            }
        })

    }




    /**
     * From KitKat on, location counts as enabled when LOCATION_MODE is anything but OFF, and a
     * missing setting gives false; older versions check that the allowed-providers string is not
     * empty.
     */
    fun isLocationEnabled(): Boolean {
        var locationMode = 0
        val locationProviders: String
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            locationMode = try {
                Settings.Secure.getInt(contentResolver, Settings.Secure.LOCATION_MODE)
            } catch (e: Settings.SettingNotFoundException) {
                e.printStackTrace()
                return false
            }

            return locationMode != Settings.Secure.LOCATION_MODE_OFF
        } else {
            locationProviders = Settings.Secure.getString(
                contentResolver,
                Settings.Secure.LOCATION_PROVIDERS_ALLOWED
            )
            return !TextUtils.isEmpty(locationProviders)
        }

    }


    /**
     * Builds the query for the config request: normally "model=" plus the entity's expirationTime
     * (e.g. 10 gives "model=10"), or for hospital mode "model=14&deviceId=" plus the entity id.
     */
    fun requestConfig(cgmModel: CgmModel,isHospital:Boolean=false){
        var param="model="+cgmModel.entity.expirationTime
        if(isHospital){
            param="model=14&deviceId="+cgmModel.entity.id
        }


        val deviceViewModel = ViewModelProviders.of(this).get(DeviceViewModel::class.java)
        deviceViewModel.geDeviceConfigs(
            param,
            {
                LogUtils.data("发送发射器配置====")
                // The success callback is posted to the main looper so the dialog is dismissed and
                // the parameters set on the UI thread.
                Handler(Looper.getMainLooper()).post{
                    CgmHospitalUpdateDialog.dismiss()
                    //设置参数
                    newSensor(cgmModel,it)
                }
            },
            {
                // On failure the new-sensor dialog is still shown, only without any config having
                // been written.
                handler.sendEmptyMessage(NEW_SENSOR)
            }
        )
    }

    /**
     * A null entity does nothing, so no dialog is shown; otherwise the config bytes are written to
     * the controller before the dialog message is sent.
     */
    fun newSensor(cgmModel: CgmModel, entity: CgmConfEntity?){
        entity?.let {confEntity->
            LogUtils.e_BLE("发送发射器配置 " + Arrays.toString(confEntity.toByteArray()))
            cgmModel.controller.setDefaultParamData(confEntity.toByteArray())
            cgmModel.controller.defaultParamData

            handler.sendEmptyMessage(NEW_SENSOR)
        }
    }
    /**
     * All observers are bound to this activity's lifecycle, so they stop delivering once it is
     * destroyed.
     */
    private fun initLiveEvent() {
        val menuToHistory = LiveEventBus.get<String>("eventGoHistory", String::class.java)
        // Any event on this channel moves the pager to HISTORY, where the saved event is listed.
        menuToHistory.observe(this, Observer {
                var viewPager=findViewById<MainViewPager>(R.id.viewpager)
                viewPager.setCurrentItem(HISTORY)
        })

        LiveEventBus.get("calibration", Calibration::class.java).observe(this, Observer {
            // The dialog is always shown on the UI thread, whatever thread delivered the event.
            runOnUiThread(Runnable {
                if(it.isSucc){
                    WaitDialog.show(
                        this,getResources().getString(R.string.calibration_success),TipDialog.TYPE.SUCCESS)
                }
                else{
                    WaitDialog.show(
                                this, getResources().getString(R.string.calibration_fail),TipDialog.TYPE.ERROR)

                }
            })
        })

        // On an expired token the user is logged out, every tracked activity is closed, and
        // LoginActivity is started in a new task.
        LiveEventBus.get("Token_expired", TokenExpired::class.java).observe(this,  Observer{ tokenExpired ->
            ToastUtil.show(tokenExpired.msg)
            LogUtils.data("onReceiver")
            UserManager.instance().onUserExit()
            ActivityManager.getActivityManager().popAllActivity()
            val i = Intent(this, LoginActivity::class.java)

            i.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(i)
        })

        // Type 0 updates the upper bound and any other type the lower bound; for example type 0
        // with value v sends {"id":recordID,"glucoseUpper":v}.
        LiveEventBus.get("alertUpdateValue", AlertEntity::class.java).observe(this, Observer { it ->
            var id= recordID
            LogUtils.data("收到与高低血糖不一致type: " + it.type+",value:"+it.value)

            if(id==null){
                return@Observer
            }
            val map = linkedMapOf<String, Any?>(
                "id" to id
            )

            if(it.type==0){
                map.put("glucoseUpper", it.value)
            }
            else{
                map.put("glucoseLower",  it.value)
            }
            val setting = Gson().toJson(map)
            vmSetting?.updateUserBgSetting(recordID, setting)
        })
    }

    /**
     * Runs on the main looper; messages shown here pass the current time in seconds, e.g. 5000 ms
     * becomes 5. Runnables posted with postDelayed run directly and do not pass through
     * handleMessage.
     */
    val handler = @SuppressLint("HandlerLeak")
    object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            val defaultModel = TransmitterManager.instance().defaultModel
            CgmToastDialog.show(this@MainActivity, defaultModel!!, defaultModel!!.controller.newSensor(true, Date().time / 1000))
        }
    }


    /**
     * Location is requested only after the explanation dialog is confirmed, and on Android Q and
     * later background location is asked for as a second step after that.
     */
    private fun checkPermission() {
        val isNeedRequestPermission = PermissionListener.location.any {
            ContextCompat.checkSelfPermission(
                this,
                it
            ) == PackageManager.PERMISSION_DENIED
        }
        LogUtils.data("isNeedRequestPermission : $isNeedRequestPermission")
        if (isNeedRequestPermission) {
            CgmConfirmDialog.showLocation(this) {
                checkMyPermission(object : PermissionListener(PermissionListener.location) {
                    override fun onPermissionClick() {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            checkMyPermission(object : PermissionListener(PermissionListener.location_BACKGROUND) {
                                override fun onPermissionClick() {
                                }
                            })
                        }
                    }
                })
            }
        }

            // The storage request comes one minute (60000 ms) after start, independent of the
            // location flow.
            handler.postDelayed({
                checkMyPermission(object : PermissionListener(PermissionListener.STORAGE) {
                    override fun onPermissionClick() {
                    }
                })
            }, 60000)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Three minutes (180000 ms) after start the user is offered the battery-optimization
            // exemption, only if the app is not already exempt.
            handler.postDelayed({
                val powerMgr = getSystemService(POWER_SERVICE) as PowerManager
                if (!powerMgr.isIgnoringBatteryOptimizations(packageName)) {
                    ConfirmDialog.show(this, getString(R.string.content_ignore_battery), "") {
                        ignoreBatteryOptimization(this)
                    }
                }
            }, 180000)
        }
    }

    /**
     * Re-launching this activity always returns to the HOME page; the new intent's extras are not
     * read.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        var viewPager=findViewById<MainViewPager>(R.id.viewpager)
        viewPager.setCurrentItem(HOME)
    }

    /**
     * Starts at 0, so the first resume always passes the 10-second gate in onResume.
     */
    var lastResumeTime: Long = 0

    override fun onResume() {
        super.onResume()

        // The orientation layout is reapplied on every resume, not only on configuration changes.
        this.onOrientated(resources.configuration.orientation)

        LogUtils.e_BLE("MainActivity onResume")
        // With resumes at t, t+8000 ms and t+12000 ms, the second skips the update check and
        // Bluetooth, and the third runs them again.
        if ((Date().time - this.lastResumeTime) > 10000) {
            //限制在10S后才执行后面的逻辑
            this.lastResumeTime = Date().time
            AppUpdateManager.instance().checkUpdateApp(this)
            this.enableBluetooth()

            LogUtils.e_BLE("MainActivity onResume2");
            if (ClickUtils.isNotResume()) {
                this.enableLocation()
                //配对过传感器
                val defaultModel = TransmitterManager.instance().defaultModel
                if (defaultModel != null && defaultModel.entity.accessId != null) {
                        if (defaultModel.entity.expirationTime == 0) {
                            defaultModel.controller.defaultParamData
                        }
                }
            }
        }

        // The scan runs one second after every resume, whether or not the 10-second gate passed.
        Handler().postDelayed(ScanStarter,1000)
    }

    override fun onPause() {
        // If the service is not bound yet, serviceBinder is null and nothing is called.
        this.serviceBinder?.setNotificationOn()

        super.onPause()
    }

    override fun onDestroy() {//应用销毁
        // The delayed prompts and new-sensor messages still waiting are dropped with this screen.
        handler.removeCallbacksAndMessages(null)
        // Matches the bindService call in initView.
        unbindService(serviceConn)
        UserManager.setListUser(null)
        Log.appenderClose()

        // Cancels all WorkManager work with either of these two tags when the screen is destroyed.
        WorkManager.getInstance(CgmsApplication.instance).cancelAllWorkByTag("1001")
        WorkManager.getInstance(CgmsApplication.instance).cancelAllWorkByTag("1002")
        super.onDestroy()
    }

    /**
     * Back sends the user to the home screen instead of finishing, so this activity and its bound
     * service stay alive.
     */
    override fun onBackPressed() { //不销毁应用，当按下手机back键，让MainActivity进入后台
        val home = Intent(Intent.ACTION_MAIN)
        home.addCategory(Intent.CATEGORY_HOME)

        startActivity(home)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        onOrientated(newConfig.orientation)
    }

    /**
     * Landscape hides the system bars with sticky immersive mode and hides the bottom bar and its
     * background; any other orientation restores the saved flags and shows both.
     */
    private fun onOrientated(orientation: Int) {

        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {

            var topView=findViewById<TextView>(R.id.fullscreenView)
            topView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE
                    or View.SYSTEM_UI_FLAG_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)//激进横屏
            var bottomView=findViewById<BottomNavigationViewEx>(R.id.nav_view)
            bottomView.setVisibility(View.GONE)

            var bottomBackgroundView=findViewById<LinearLayout>(R.id.nav_background)
            bottomBackgroundView.setVisibility(View.GONE)

        } else {


            var topView=findViewById<TextView>(R.id.fullscreenView)
            topView.setSystemUiVisibility(systemUiVisibility)

            var bottomView=findViewById<BottomNavigationViewEx>(R.id.nav_view)
            bottomView.setVisibility(View.VISIBLE)

            var bottomBackgroundView=findViewById<LinearLayout>(R.id.nav_background)
            bottomBackgroundView.setVisibility(View.VISIBLE)
        }
    }

    private val serviceConn = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName, binder: IBinder) {
            // The cast assumes the service returns its MainServiceBinder from onBind.
            serviceBinder = binder as MainService.MainServiceBinder
        }

        override fun onServiceDisconnected(name: ComponentName) {
            serviceBinder = null
        }
    }




}

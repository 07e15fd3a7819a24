/*
 * Shows and edits the signed-in user's profile: four name fields, gender, diabetes type, birth
 * date, height, weight and avatar, plus logout. onCreate requests the account and the health
 * record, and the observers set up in initVM fill the rows from the account data and from the
 * first health record. A row click opens an edit, option or year-month dialog. The chosen value is
 * written to the row and sent through updateUserInfo as a one-field JSON object, with recordID
 * added once it is known. The avatar goes from a gallery pick to a crop activity that writes
 * imageFile, then to displayImage, which uploads the file and reloads the account.
 */
package com.zenlator.cgms.activity.settings

import android.content.ClipData
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import androidx.core.content.FileProvider
import androidx.lifecycle.Observer
import com.deadline.statebutton.StateButton
import com.google.gson.Gson
import com.jeremyliao.liveeventbus.LiveEventBus
import com.zenlator.actionbar.ActionBarWidget
import com.zenlator.cgms.R
import com.zenlator.cgms.activity.LoginActivity
import com.zenlator.cgms.activity.base.BaseActivity
import com.zenlator.cgms.dialog.EditDialog
import com.zenlator.cgms.dialog.OptionsDialog
import com.zenlator.cgms.dialog.TimeDialog
import com.zenlator.cgms.entity.http.BaseList
import com.zenlator.cgms.entity.objectbox.user.UserHealthEntity
import com.zenlator.cgms.http.Url
import com.zenlator.cgms.manager.ActivityManager
import com.zenlator.cgms.manager.UserManager
import com.zenlator.cgms.util.Dictionary
import com.zenlator.cgms.util.LogUtils
import com.zenlator.cgms.util.ThemeUtils
import com.zenlator.cgms.util.dateAndYM
import com.zenlator.cgms.util.dateAndYMD
import com.zenlator.cgms.util.permission.PermissionListener
import com.zenlator.cgms.viewmodel.SettingsViewModel
import com.zenlator.settingsitem.SettingItemWidget
import com.zenlator.urlimageview.UrlImageView
import java.io.File
import java.net.URI
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

class ProfileSettingsActivity : BaseActivity<SettingsViewModel>(), View.OnClickListener {

    /**
     * Id of the health record being edited. It is set from the loaded record in initData and from
     * each update response, and is sent as "id" with later updates when not empty; it stays null
     * until one of those happens.
     */
    var recordID: String? = null
    /**
     * File URI of the crop output. It is set before the crop activity starts and read when the
     * CROP_PHOTO result arrives.
     */
    private var imageUri: Uri? = null
    /**
     * Crop output file; createImageFile deletes the previous one before naming the next.
     */
    private var imageFile: File? = null

    // 从相册选择图片的requestCode
    private val REQUEST_CODE_GALLERY = 16

    //裁切图片的requestCode
    private val CROP_PHOTO = 18

    /**
     * Height choices from 51 to 200 cm. A picker index maps back as listHeight[index], which is 51
     * + index.
     */
    private val listHeight = (51..200).toList()
    private val listHeightData = listHeight.mapIndexed { _, it ->
        "$it cm"
    }
    /**
     * Default picker position: listHeight[119] is 170, so the dialog opens at 170 cm until a
     * stored height or a pick moves it.
     */
    private var curHeightIndex = 119

    /**
     * Weight choices from 21 to 160 kg, so the value is 21 + index.
     */
    private var listWeight = (21..160).toList()
    private val listWeightData = listWeight.mapIndexed { _, it ->
        "$it kg"
    }
    /**
     * listWeight[39] is 60, so the weight dialog starts at 60 kg by default.
     */
    private var curWeightIndex = 39

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings_profile)

        findViewById<ActionBarWidget>(R.id.action_bar).leftIcon.setOnClickListener(this)
        findViewById<SettingItemWidget>(R.id.siw_name).setOnClickListener(this)
        findViewById<SettingItemWidget>(R.id.siw_gender).setOnClickListener(this)
        findViewById<SettingItemWidget>(R.id.siw_diabetes).setOnClickListener(this)
        findViewById<UrlImageView>(R.id.iv_profile).setOnClickListener(this)
        findViewById<SettingItemWidget>(R.id.siw_birth).setOnClickListener(this)
        findViewById<SettingItemWidget>(R.id.siw_height).setOnClickListener(this)
        findViewById<SettingItemWidget>(R.id.siw_weight).setOnClickListener(this)
        findViewById<SettingItemWidget>(R.id.siw_name_1).setOnClickListener(this)
        findViewById<SettingItemWidget>(R.id.siw_name_2).setOnClickListener(this)
        findViewById<SettingItemWidget>(R.id.siw_name_3).setOnClickListener(this)


        findViewById<StateButton>(R.id.button_exit).setOnClickListener(this)

        // Both answers arrive through the LiveData observed in initVM: meData sets the avatar and
        // phone, and healthData sets the other rows.
        vm.me()
        vm.getUserHealth()
    }

    /**
     * idx starts at 0 and is replaced by the position of the stored value, taken from the first
     * health record, before a picker opens.
     */
    override fun onClick(v: View?) {
        var idx = 0
        when (v!!.id) {
            R.id.iv_left -> finish()
            R.id.iv_profile -> {
                // The gallery is opened only after the camera permission check passes.
                checkMyPermission(object : PermissionListener(PermissionListener.CAMERA) {
                    override fun onPermissionClick() {
                        gallery()
                    }
                })
            }
            R.id.siw_name -> {
                // The dialog starts with the row's current text. Its callback updates the row
                // first, then sends that one field; the three rows below follow the same flow
                // under their own keys.
                EditDialog.show(this, findViewById<SettingItemWidget>(R.id.siw_name).value) {
                    findViewById<SettingItemWidget>(R.id.siw_name).value = it
                    updateUserInfo("name", it)
                }
            }
            R.id.siw_name_1 -> {
                EditDialog.show(this, findViewById<SettingItemWidget>(R.id.siw_name_1).value) {
                    findViewById<SettingItemWidget>(R.id.siw_name_1).value = it
                    updateUserInfo("givenName", it)
                }
            }
            R.id.siw_name_2 -> {
                EditDialog.show(this, findViewById<SettingItemWidget>(R.id.siw_name_2).value) {
                    findViewById<SettingItemWidget>(R.id.siw_name_2).value = it
                    updateUserInfo("middleName", it)
                }
            }
            R.id.siw_name_3 -> {
                EditDialog.show(this, findViewById<SettingItemWidget>(R.id.siw_name_3).value) {
                    findViewById<SettingItemWidget>(R.id.siw_name_3).value = it
                    updateUserInfo("surname", it)
                }
            }
            R.id.siw_height -> {
                vm.healthData.value?.let {
                    it.records?.let { it ->
                        if (it.size > 0) {
                            // Compared as floats so a stored "170" or "170.0" both find 170; an
                            // empty or unreadable height finds nothing.
                            idx = listHeight.indexOfLast {
                                it.toFloat() == vm.healthData.value?.records?.get(0)?.height?.toFloatOrNull()
                            }
                        }
                    }
                }
                // A match at position 0 (51 cm) or no match (-1) keeps curHeightIndex. For
                // example, a stored "175" gives 124, and the dialog opens at 175 cm.
                if (idx > 0)
                    curHeightIndex = idx
                OptionsDialog.show(
                    this,
                    listHeightData,
                    curHeightIndex
                ) { index: Int ->
                    findViewById<SettingItemWidget>(R.id.siw_height).value = "" + listHeightData[index]
                    curHeightIndex = index
                    // Only the number is sent: index 124 sends "175", while the row shows "175
                    // cm".
                    updateUserInfo("height", listHeight[index].toString())
                }
            }
            R.id.siw_weight -> {
                vm.healthData.value?.let {
                    it.records?.let { it ->
                        if (it.size > 0) {
                            // Same float match as for height: a stored "60.0" finds index 39.
                            idx = listWeight.indexOfLast {
                                it.toFloat() == vm.healthData.value?.records?.get(0)?.bodyWeight?.toFloatOrNull()
                            }
                        }
                    }
                }
                // Position 0 (21 kg) or no match leaves curWeightIndex unchanged, so the last pick
                // or 60 kg is shown.
                if (idx > 0)
                    curWeightIndex = idx
                OptionsDialog.show(
                    this,
                    listWeightData,
                    curWeightIndex
                ) { index: Int ->
                    findViewById<SettingItemWidget>(R.id.siw_weight).value = "" + listWeightData[index]
                    curWeightIndex = index
                    updateUserInfo("bodyWeight", listWeight[index].toString())
                }
            }
            R.id.siw_diabetes -> {
                // If the diabetes type dictionary is not loaded, the click does nothing.
                Dictionary.diabetesTypeList?.let { list ->
                    val userHealth = vm.healthData.value
                    userHealth?.let {
                        it.records?.let { it ->
                            if (it.size > 0) {
                                // Finds the dictionary entry whose index equals the record's
                                // diabetesType; with duplicates, the last one wins.
                                idx = list.indexOfLast {
                                    it.index == vm.healthData.value?.records?.get(0)?.diabetesType
                                }
                            }
                        }
                    }
                    OptionsDialog.show(this, list, idx) { index: Int ->
                        findViewById<SettingItemWidget>(R.id.siw_diabetes).value = list[index].name
                        // The choice is also written into the cached first record, so the next
                        // opening preselects it without a reload. This is skipped when no record
                        // exists.
                        userHealth?.records?.takeIf { it.size > 0 }?.get(0)?.diabetesType = list[index].index
                        updateUserInfo("diabetesType", list[index].index)
                    }
                }
            }
            // Same flow as diabetes type, using the gender dictionary and the record's gender
            // field.
            R.id.siw_gender -> {
                Dictionary.genderList?.let { list ->
                    val userHealth = vm.healthData.value
                    userHealth?.let {
                        it.records?.let { it ->
                            if (it.size > 0) {
                                idx = list.indexOfLast {
                                    it.index == vm.healthData.value?.records?.get(0)?.gender
                                }
                            }
                        }
                    }
                    OptionsDialog.show(this, list, idx) { index: Int ->
                        findViewById<SettingItemWidget>(R.id.siw_gender).value = list[index].name
                        userHealth?.records?.takeIf { it.size > 0 }?.get(0)?.gender = list[index].index
                        updateUserInfo("gender", list[index].index)
                    }
                }
            }
            R.id.siw_birth -> {
                val calendar = Calendar.getInstance()
                var date = Date()
                vm.healthData.value?.let {
                    it.records?.let { it ->
                        if (it.isNotEmpty()) {
                            // If the stored birth date is null or dateAndYM returns null, the
                            // picker starts at today.
                            date = it[0]?.birthDate?.dateAndYM() ?: Date()
                            calendar.time = date
                        }
                    }
                }

                TimeDialog.showYearMonth(
                    this,
                    null,
                    null,
                    calendar,
                    null
                ) {
                    // The row shows the dateAndYM form, while the server gets the dateAndYMD form;
                    // nothing is sent if that conversion returns null.
                    findViewById<SettingItemWidget>(R.id.siw_birth).value = it.dateAndYM()
                    it.dateAndYMD()?.let { birthDate ->
                        updateUserInfo("birthDate", birthDate)
                    }
                }
            }
            // UserManager is told the user left, ActivityManager pops its activities, and the
            // login screen starts in a new task before this screen finishes.
            R.id.button_exit -> {
                UserManager.instance().onUserExit()
                ActivityManager.getActivityManager().popAllActivity()
                val intent = Intent(this, LoginActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(intent)
                finish()
            }
            else -> {

            }
        }
    }


    /**
     * Sends one field as JSON. For example, key "height", value "170" and recordID "r1" give
     * {"height":"170","id":"r1"}; linkedMapOf keeps the field ahead of the id.
     */
    fun updateUserInfo(key: String, value: Any) {
        val mutableMap =  linkedMapOf(key to value)

        // The id is added only for a non-empty recordID, so an update made before any record is
        // known carries the field alone.
        recordID?.let {
            if (it.isNotEmpty()){
                mutableMap["id"] = it
            }
        }
        val json = Gson().toJson(mutableMap)

        vm.updateUserInfo(recordID, json)
        // The response id is kept in recordID, so later updates name the record the first one
        // created or matched. Only this update's observer is kept.
        vm.updateUser.removeObservers(this)
        vm.updateUser.observe(this, Observer {
            it?.let {
                it.id?.let {
                    this.recordID = it
                }
            }

            // A name change is posted on the "username" LiveEventBus channel. The cast requires
            // the value for this key to be a String.
            if("name" == key) {
                LiveEventBus.get<String>("username")
                    .post(value as String)
            }
        })
    }

    // 从相册获取
    private fun gallery() {
        // 激活系统图库，选择一张图片
        val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // 开启一个带有返回值的Activity，请求码为REQUEST_CODE_GALLERY
        startActivityForResult(intent, REQUEST_CODE_GALLERY);
    }

    /**
     * Results are handled in two steps: a gallery result starts the crop, and a crop result shows
     * and uploads the cropped file. Results other than RESULT_OK are ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_GALLERY) {
                val uri = data!!.data
                // Asks for a 1:1 crop at 400x400, written to a file instead of returned inside the
                // result intent.
                val intent: Intent = Intent("com.android.camera.action.CROP")
                intent.setDataAndType(uri, "image/*")
                intent.putExtra("crop", "true");
                intent.putExtra("scale", true);// 黑边
                // aspectX aspectY 是宽高的比例
                intent.putExtra("aspectX", 1)
                intent.putExtra("aspectY", 1)
                // outputX outputY 是裁剪图片宽高
                intent.putExtra("outputX", 400)
                intent.putExtra("outputY", 400)
                intent.putExtra("return-data", false);
                // This must run before the next line: it sets imageFile, from which both imageUri
                // and the FileProvider URI are built.
                createImageFile();
                // imageUri keeps the plain file URI, because displayImage turns it back into a
                // File through java.net.URI, which accepts only the file scheme.
                imageUri = Uri.fromFile(imageFile);
                if (imageUri != null) {
                    // The crop app gets the file as a content URI with write access: a file URI
                    // may not leave the app (FileUriExposedException from Android 7 on).
                    val outputUri = FileProvider.getUriForFile(this, "$packageName.FileProvider", imageFile!!)
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri)
                    // Grant flags cover the data and clip data URIs but not extras, so the output
                    // URI is also put in clip data to receive write access.
                    intent.clipData = ClipData.newRawUri(null, outputUri)
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
                    intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
                }
                startActivityForResult(intent, CROP_PHOTO); // 启动裁剪程序
            } else if (requestCode == CROP_PHOTO) {
                try {
                    // Uses the file chosen before the crop started; the returned intent is not
                    // read.
                    imageUri?.let {
                        displayImage(it)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Deletes the previous crop file, then names a new one in the external storage root, prefixed
     * with the current time in milliseconds. Any exception is printed, and imageFile then keeps
     * its earlier value.
     */
    private fun createImageFile() {
        try {
            if (imageFile != null && imageFile!!.exists()) {
                imageFile!!.delete()
            }
            imageFile =
                File(Environment.getExternalStorageDirectory(), "${System.currentTimeMillis()}galleryAvator.jpg")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Sets the avatar view from the URI, then uploads the file behind it. A URI without the file
     * scheme makes File(URI) throw; that exception is caught and printed after the view has
     * already changed.
     */
    fun displayImage(imageUri: Uri) {
        try {
            findViewById<UrlImageView>(R.id.iv_profile).setImageUrl(imageUri.toString())
            // A successful upload fires the updateAvator observer in initVM, which fetches the
            // account again.
            vm.updateAvator(File(URI(imageUri.toString())))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun initVM() {
        super.initVM()
        vm.meData.observe(this, Observer {
            // profile holds a path that is appended to Url.rootUrl.
            findViewById<UrlImageView>(R.id.iv_profile).setImageUrl(Url.rootUrl + it.profile)
            if (it.phoneNumber.isNullOrBlank().not()) {
                // Only numbers longer than 10 characters are masked: the first 3 characters, four
                // stars, then everything from position 7. For example, 12345678901 shows as
                // 123****8901. Shorter numbers leave the row, its link and UserManager's name
                // unchanged.
                if (it.phoneNumber.length > 10) {
                    findViewById<SettingItemWidget>(R.id.siw_email).value = it.phoneNumber.substring(0, 3) + "****" +
                            it.phoneNumber.substring(7, it.phoneNumber.length)
                    // The row's second text becomes a link to ChangePhoneActivity, coloured with
                    // the theme's colorAccent.
                    findViewById<SettingItemWidget>(R.id.siw_email).secondTextView.let { it ->
                        it.text = getString(R.string.txt_update_phone)
                        it.setOnClickListener(object : View.OnClickListener {
                            override fun onClick(v: View) {
                                goActivity(null, ChangePhoneActivity::class.java)
                            }
                        })
                    }
                    val accentColor: Int =
                        ThemeUtils.getTypeValue(
                            this@ProfileSettingsActivity,
                            R.attr.colorAccent
                        )
                    findViewById<SettingItemWidget>(R.id.siw_email).secondTextView.setTextColor(accentColor)
                    UserManager.instance().name(it.phoneNumber)
                }
            }
        })

        // After an avatar upload succeeds, the account is fetched again, so meData reloads the
        // image from its server path.
        vm.updateAvator.observe(this, {
            LogUtils.debug("图像更新成功")
            vm.me()
        })

        // Only the first record fills the rows; an empty list leaves them as they are.
        vm.healthData.observe(this, Observer<BaseList< UserHealthEntity >>{
            val records = it.records
            if(records.isNotEmpty()) {
                initData(records[0])
            }
        })
    }

    /**
     * Copies the record into the rows and keeps its id in recordID, so later updates name this
     * record. Height, weight and birth date are shown only when present. Gender and diabetes type
     * show the dictionary name, and a code with no entry leaves that row unchanged.
     */
    fun initData(model: UserHealthEntity) {
        recordID = model.id
        findViewById<SettingItemWidget>(R.id.siw_name).value = model.name
        findViewById<SettingItemWidget>(R.id.siw_name_1).value = model.givenName
        findViewById<SettingItemWidget>(R.id.siw_name_2).value = model.middleName
        findViewById<SettingItemWidget>(R.id.siw_name_3).value = model.surname
        model.height?.takeIf { it.isNotEmpty() }?.let {
            findViewById<SettingItemWidget>(R.id.siw_height).value = "${model.height}cm"
        }
        model.bodyWeight?.takeIf { !it.isNullOrEmpty() }?.let {
            findViewById<SettingItemWidget>(R.id.siw_weight).value = "${model.bodyWeight}kg"
        }
        model.birthDate?.takeIf { !it.isNullOrEmpty() }?.let {
            // The stored value is read as yyyy-MM-dd and shown in the dateAndYM form. A value in
            // another format makes parse throw ParseException, which this method does not catch.
            val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd")
            val dateBirth = simpleDateFormat.parse(it)
            findViewById<SettingItemWidget>(R.id.siw_birth).value = dateBirth?.dateAndYM()
        }

        Dictionary.genderList?.let { list ->
            model.gender?.let { index ->
                val result = list.find {
                    // Compares the stored code with each entry's index; find returns the first
                    // match.
                    it.index == index
                }
                result?.let {
                    findViewById<SettingItemWidget>(R.id.siw_gender).value = result.name
                }
            }
        }

        Dictionary.diabetesTypeList?.let { list ->

            model.diabetesType?.let { index ->
                val result = list.find {
                    it.index == index
                }

                result?.let {
                    findViewById<SettingItemWidget>(R.id.siw_diabetes).value = result.name
                }
            }
        }


    }
}

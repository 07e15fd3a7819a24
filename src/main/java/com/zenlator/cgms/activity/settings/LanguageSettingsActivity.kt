/*
 * Builds the language list from the language string-array resource, moves the currently selected
 * language to the top, and shows it in a RecyclerView. Each entry keeps its original array index,
 * so list positions and language indices can differ. Picking any row but the first saves that
 * entry's index and restarts MainActivity in a cleared task.
 */
package com.zenlator.cgms.activity.settings

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.zenlator.actionbar.ActionBarWidget
import com.zenlator.cgms.R
import com.zenlator.cgms.activity.MainActivity
import com.zenlator.cgms.activity.base.BaseActivity
import com.zenlator.cgms.adapter.recyclerview.LanguageAdapter
import com.zenlator.cgms.entity.LanguageEntity
import com.zenlator.cgms.util.LanguageUtil
import com.zenlator.cgms.util.LocalManageUtil
import com.zenlator.cgms.viewmodel.UserViewModel

/**
 * 语言设置页
 */
class LanguageSettingsActivity : BaseActivity<UserViewModel>() {
    lateinit var languageList: Array<String>
    private var dataList = arrayListOf<LanguageEntity>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings_language)
        //左键点击事件
        findViewById<ActionBarWidget>(R.id.action_bar).leftIcon.setOnClickListener {
            finish()
        }
        val selectLanguage = LanguageUtil.getInstance(this).selectLanguage
        languageList = resources.getStringArray(R.array.language)
        // The index follows the array position. For example, with three languages and
        // selectLanguage 2, dataList becomes (2,c), (0,a), (1,b). If selectLanguage matches no
        // index, the array order is kept.
        var index = 0
        languageList.forEach {
            //这里需要根据本地语言，动态展示语言列表,切换语言后会自动切换列表
            if (index == selectLanguage) {
                dataList.add(0, LanguageEntity(index, it))
            } else {
                dataList.add(LanguageEntity(index, it))
            }
            index++
        }
        val adapter = LanguageAdapter(dataList)
        findViewById<RecyclerView>(R.id.recycler).layoutManager =
            LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recycler).adapter = adapter
        // Position 0 holds the current language, so tapping it is ignored. Other rows save the
        // stored index rather than the position: in the example above, tapping position 1 saves 0.
        adapter.setOnItemClickListener { _, _, position ->
            if (position == 0) return@setOnItemClickListener
            //点击当前的项放在第一个，把原来选中的记录此时在此展示在第一个
            LocalManageUtil.saveSelectLanguage(this, dataList[position].index)
            //切换多语言后，跳转到主页面
            restartApplication(this)
        }
    }
    private fun restartApplication(context: Context) {
        val intent = Intent(context, MainActivity::class.java)
        intent.putExtra("from_begin", false)
        // CLEAR_TASK together with NEW_TASK removes every activity in the task, including this
        // one, before MainActivity starts.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        context.startActivity(intent)
    }
}

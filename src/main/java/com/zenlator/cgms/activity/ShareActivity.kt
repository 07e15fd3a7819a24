/*
 * Shows two tabs, authorization and follow, in one container. The first display in onCreate and
 * the tab bar's callback both go through replaceFragment, which swaps the container's content by
 * tag.
 */
package com.zenlator.cgms.activity

import android.os.Bundle
import androidx.fragment.app.FragmentManager
import com.zenlator.actionbar.ActionBarWidget
import com.zenlator.cgms.R
import com.zenlator.cgms.activity.base.BaseActivity
import com.zenlator.cgms.adapter.HistoryNavAdapter
import com.zenlator.cgms.fragment.ShareAuthorFragment
import com.zenlator.cgms.fragment.ShareFollowFragment
import com.zenlator.cgms.viewmodel.base.BaseViewModel
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator

class ShareActivity:BaseActivity<BaseViewModel>(){

    var frgShareAuthor: ShareAuthorFragment? = null
    var frgShareFollow: ShareFollowFragment? = null
    var frgManager: FragmentManager? = null
    lateinit var mHomeNavAdapter: HistoryNavAdapter



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_share)

        findViewById<ActionBarWidget>(R.id.action_bar)?.run {
            leftIcon?.setOnClickListener {
                finish()
            }
        }

        frgShareAuthor = ShareAuthorFragment()
        frgManager = supportFragmentManager
        // frgShareAuthor and frgManager must be assigned first, since replaceFragment dereferences
        // both with !!.
        replaceFragment("share");

        //tabLayout页面设置
        val titleChannels : MutableList<String> = ArrayList()
        titleChannels.add(getString(R.string.share_authorize))
        titleChannels.add(getString(R.string.share_follow))

        mHomeNavAdapter = HistoryNavAdapter(titleChannels,findViewById(R.id.share_nav)){index->
            when(index){
                0-> replaceFragment("share")
                // Indices are matched in the order the titles were added, and any other index is
                // ignored.
                1-> replaceFragment("follow");
            }

        }
        val navigator = CommonNavigator(this)
        navigator.setAdjustMode(true)
        navigator.setAdapter(mHomeNavAdapter)
        findViewById<MagicIndicator>(R.id.share_nav).navigator = navigator




    }

    private fun replaceFragment(tag: String) {
        // The follow fragment is created on first use and then cached, so each tab reuses one
        // instance; any tag other than "follow" selects the author fragment.
        val newFragment = when (tag) {
            "follow" -> frgShareFollow ?: ShareFollowFragment().also { frgShareFollow = it }
            else -> frgShareAuthor
        }
        val transaction = frgManager!!.beginTransaction()
        transaction.replace(R.id.share_container, newFragment!!, tag)
        // Unlike commit(), this does not throw when the state has already been saved, at the cost
        // of the change possibly being lost on restore.
        transaction.commitAllowingStateLoss()
    }

}

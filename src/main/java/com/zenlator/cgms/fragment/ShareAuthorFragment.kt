/*
 * Shows the users this account's data is shared with, using ShareViewModel for loading and
 * changes. The list starts with just one entry built by ShareUserEntity(1), and each userList
 * emission swaps in a new adapter holding the loaded records plus that entry at the end. Delete
 * actions ask for confirmation and then send a JSON id to onAuthorizeCancel. Row clicks open an
 * alias dialog and send the id and alias to onAuthorizeAlias. The list is refetched on every
 * resume and on every authorData change.
 */
package com.zenlator.cgms.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.kongzue.dialog.v3.WaitDialog
import com.zenlator.cgms.R
import com.zenlator.cgms.adapter.recyclerview.ShareAuthorAdapter
import com.zenlator.cgms.dialog.CgmConfirmDialog
import com.zenlator.cgms.dialog.ConfirmDialog
import com.zenlator.cgms.entity.ShareUserEntity
import com.zenlator.cgms.entity.http.BaseList
import com.zenlator.cgms.fragment.base.BaseFragment
import com.zenlator.cgms.viewmodel.ShareViewModel

class ShareAuthorFragment : BaseFragment<ShareViewModel>() {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.frag_share_author, null)
        initView(view)
        return view
    }

    private fun initView(view: View) {
        view.findViewById<RecyclerView>(R.id.list_share).layoutManager = LinearLayoutManager(context)
        val userItem = mutableListOf<ShareUserEntity>()
        // Until the first load arrives, this placeholder is the only item shown.
        userItem.add(ShareUserEntity(1))
        val shareAuthorAdapter = ShareAuthorAdapter(userItem) { id ->
            ConfirmDialog.show(activity as AppCompatActivity, resources.getString(R.string.title_share_delete), "") {
                val hashMap = mutableMapOf<String, String>()
                // A null id is still sent, as {"id":""}.
                hashMap["id"] = id ?: ""
                val json = Gson().toJson(hashMap)
                vm.onAuthorizeCancel(json)
            }
        }
        view.findViewById<RecyclerView>(R.id.list_share).adapter = shareAuthorAdapter
        vm.userList.observe(viewLifecycleOwner, object : Observer<BaseList<ShareUserEntity>?> {
            override fun onChanged(it: BaseList<ShareUserEntity>?) {
                // Every emission, null included, closes the wait dialog opened below.
                WaitDialog.dismiss()
                when (it) {
                    null -> {

                    }

                    else -> {
                        // Null records keep the current adapter. Two records, for example, give a
                        // three-item list with the extra entry at index 2.
                        it.records?.let {
                            val list = mutableListOf<ShareUserEntity>()
                            list.addAll(it)
                            list.add(ShareUserEntity(1))
                            val shareAuthorAdapter = ShareAuthorAdapter(list) { id ->
                                ConfirmDialog.show(activity as AppCompatActivity, resources.getString(R.string.title_share_delete), "") {
                                    val hashMap = mutableMapOf<String, String>()
                                    hashMap["id"] = id ?: ""
                                    val json = Gson().toJson(hashMap)
                                    vm.onAuthorizeCancel(json)
                                }
                            }
                            shareAuthorAdapter.setOnItemClickListener { _, _, position ->
                                CgmConfirmDialog.showShareAlias(activity as AppCompatActivity) {
                                    val hashMap = mutableMapOf<String, String>()
                                    // The position indexes this rebuilt list, which includes the
                                    // trailing entry.
                                    hashMap["id"] = list[position].id.toString()
                                    // A blank or whitespace-only alias is sent as an empty string.
                                    if (it.isNotBlank()) hashMap["authorizedUserAlias"] = it
                                    else hashMap["authorizedUserAlias"] = ""
                                    val json = Gson().toJson(hashMap)
                                    vm.onAuthorizeAlias(json)
                                }
                            }
                            view.findViewById<RecyclerView>(R.id.list_share).adapter = shareAuthorAdapter
                        }
                    }
                }
            }
        })
        WaitDialog.show(context as AppCompatActivity, loadingMsg)
        // Each authorData change refetches the list, so userList emits again and the adapter is
        // rebuilt.
        vm.authorData.observe(viewLifecycleOwner, object : Observer<Any?> {
            override fun onChanged(it: Any?) {
                vm.getAuthorList()
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // This runs on the first display too, so the initial load is requested here.
        vm.getAuthorList()
    }
}

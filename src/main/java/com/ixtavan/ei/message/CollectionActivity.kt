/*
 * Shows the favourites list. onCreate hands CollectionAdapter the two lists `messages` and
 * `otherInfoList` and starts `load` at page 1. Each page's records are parsed twice from their
 * JSON content: once into a row's side info, and once into an IMMessage by `toMessage`. Both are
 * given to the adapter in the same record order. A CancelCollectionEvent first removes the
 * favourite on the server, then removes that position from the adapter. Every request goes into
 * `disposables`, which onDestroy clears.
 */
package com.ixtavan.ei.message

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.fastjson.JSON
import com.google.gson.Gson
import com.ixtavan.ei.common.data.viewmodel.CollectionViewModel
import com.ixtavan.ei.common.data.vo.CollectionIMMessage
import com.ixtavan.ei.common.data.vo.CollectionIMMessageOtherInfo
import com.ixtavan.ei.common.data.vo.Record
import com.ixtavan.ei.common.provider.RouterPath
import com.ixtavan.ei.common.utils.InjectorUtils
import com.ixtavan.ei.library.base.TitleBarHelper
import com.ixtavan.ei.library.mvvm.BaseMvvmActivity
import com.ixtavan.ei.library.utils.Blog
import com.netease.nim.demo.session.extension.CustomAttachParser
import com.netease.nim.uikit.business.session.adapter.CollectionAdapter
import com.netease.nim.uikit.business.session.module.Container
import com.netease.nimlib.sdk.msg.MessageBuilder
import com.netease.nimlib.sdk.msg.attachment.FileAttachment
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.netease.nimlib.sdk.msg.model.IMMessage
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.message_activity_collection.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.io.File

/**
 * 我的收藏: the user's favourites, newest first, page after page, each shown as its message with
 * where it came from (CollectionAdapter's rows); a row's "cancel favourite" removes it on the server.
 */
@Route(path = RouterPath.MESSAGE_COLLECTION)
class CollectionActivity : BaseMvvmActivity<CollectionViewModel>() {

    /** Posted by a row's "cancel favourite": the favourite's id and the row's position. */
    class CancelCollectionEvent(val id: String, val position: Int)

    companion object {
        private const val TAG = "CollectionActivity"
        /**
         * Records asked for per request. A page that comes back with exactly this many makes
         * `load` ask for the next page.
         */
        private const val PAGE_SIZE = 10
    }

    /**
     * This list is the one handed to CollectionAdapter, and `showEmpty` tests it to decide whether
     * the list is empty.
     */
    private val messages = arrayListOf<IMMessage>()
    private val otherInfoList = arrayListOf<CollectionIMMessageOtherInfo>()
    private lateinit var adapter: CollectionAdapter
    /**
     * Holds the page loads and removals so that onDestroy can dispose them all at once.
     */
    private val disposables = CompositeDisposable()

    override fun getLayout(): Int = R.layout.message_activity_collection

    override fun getViewModelFactory(): ViewModelProvider.Factory = InjectorUtils.getCollectionViewModelFactory()

    override fun getLeftView(context: Context): View = TitleBarHelper.createBackView(context)

    override fun getMiddleView(context: Context): View =
        TitleBarHelper.createMiddleView(getString(R.string.me_my_collection), context)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        collectionRecyclerView.layoutManager = LinearLayoutManager(this)
        adapter = CollectionAdapter(this, collectionRecyclerView, messages, otherInfoList, Container(this, null, null, null))
        collectionRecyclerView.adapter = adapter
        // Pages count from 1, and `load` chains any further pages itself.
        load(1)
    }

    /** Loads one page and, while pages come back full, the next one. */
    private fun load(page: Int) {
        // The page and size go to the view model as strings. The work runs on the io scheduler and
        // the result arrives on the main thread, where the adapter can be touched.
        disposables.add(mViewModel.getCollection(page.toString(), PAGE_SIZE.toString())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
                adapter.addCollectionOtherInfoData(result.records.map {
                    // A record's content is the JSON of a CollectionIMMessage. The row info takes
                    // the session name and birth field from that JSON, and the update time and id
                    // from the record itself.
                    val m = Gson().fromJson(it.content, CollectionIMMessage::class.java)
                    CollectionIMMessageOtherInfo(m.sessionName, it.updateTime, it.id, m.userBirth)
                })
                // Messages follow their side info in the same record order, so the same index in
                // both lists means the same favourite.
                adapter.appendData(result.records.map { toMessage(it) })
                showEmpty()
                // With 23 favourites, pages 1 and 2 bring 10 each and page 3 brings 3, which ends
                // the chain. With exactly 20, page 3 comes back empty and the chain ends there. An
                // error also ends it and is only logged.
                if (result.records.size == PAGE_SIZE) load(page + 1)
            }, { Blog.e(TAG, "getCollection $it") }))
    }

    /**
     * The favourite's message as CollectionHelper saved it: a custom one or a file (a document from H5)
     * with its attachment, else its text.
     */
    private fun toMessage(record: Record): IMMessage {
        val m = Gson().fromJson(record.content, CollectionIMMessage::class.java)
        // Any scene other than "team" is treated as a one-to-one chat.
        val sessionType = if (m.scene == "team") SessionTypeEnum.Team else SessionTypeEnum.P2P
        // A messageType that does not parse as an integer becomes 0.
        val type = record.messageType.toIntOrNull() ?: 0
        // If the custom parser returns null, the branches below pick file or text by type alone.
        val custom = if (type >= MsgTypeEnum.custom.value) CustomAttachParser().parse(m.messageContent) else null
        val message = if (custom != null) {
            MessageBuilder.createCustomMessage(m.sessionId, sessionType, m.text, custom)
        } else if (type == MsgTypeEnum.file.value) {
            // The stored messageContent becomes the message's file attachment.
            MessageBuilder.createFileMessage(m.sessionId, sessionType, File(""), null)
                .apply { attachment = FileAttachment(m.messageContent) }
        } else {
            MessageBuilder.createTextMessage(m.sessionId, sessionType, m.text)
        }
        message.fromAccount = m.from
        // A flow of "in" means received; any other value means sent. Every rebuilt message is
        // marked as successfully sent.
        message.direct = if (m.flow == "in") MsgDirectionEnum.In else MsgDirectionEnum.Out
        message.status = MsgStatusEnum.success
        // The custom text is parsed as a JSON object into the remote extension, and only when it
        // is not empty.
        if (m.custom.isNotEmpty()) {
            message.remoteExtension = JSON.parseObject(m.custom)
        }
        return message
    }

    private fun showEmpty() {
        // Runs after every page and every removal.
        collectionEmpty.visibility = if (messages.isEmpty()) View.VISIBLE else View.GONE
    }

    /**
     * The server removal comes first, and the rows change only if it succeeds. A failed removal
     * leaves the row and only logs.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCancelCollection(event: CancelCollectionEvent) {
        disposables.add(mViewModel.removeCollection(event.id)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // the message and its info leave at the same index; rows bind their positions anew
                adapter.remove(event.position)
                adapter.removeCollectionOtherInfoList(event.position)
                // The event's position is the row's index at the moment it posted. A full refresh
                // rebinds the rows that follow it.
                adapter.notifyDataSetChanged()
                showEmpty()
            }, { Blog.e(TAG, "removeCollection $it") }))
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing the pending calls keeps their main-thread callbacks from touching views after
        // destruction.
        disposables.clear()
    }
}

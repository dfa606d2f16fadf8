/*
 * Runs keyword searches through the injected ISearchRepository as Rx streams, then flattens the
 * results into one list of section labels, items, "see more" rows and dividers for a
 * SearchResultListener. Every search method handles a null or empty keyword by emitting a wrapper
 * with an empty keyword and a null result, so the repository is never called in that case.
 * Otherwise the repository result is mapped into a wrapper that also carries the keyword. Callers
 * hand those wrappers or their fields to a completion method, which picks one of searchKeyIsNull,
 * noResult or haveResult. Team hits are kept only when the NIM team provider reports them as the
 * user's own team.
 */
package com.ixtavan.ei.contact.viewmodel

import android.text.TextUtils
import android.util.Log

import com.ixtavan.ei.common.search.Employee
import com.ixtavan.ei.common.search.SearchCons
import com.ixtavan.ei.common.search.SearchResultListener
import com.ixtavan.ei.common.search.SearchType
import com.ixtavan.ei.common.search.ServiceNumberBean
import com.ixtavan.ei.common.search.SystemNumberBean
import com.ixtavan.ei.common.search.Team
import com.ixtavan.ei.contact.data.repo.ISearchRepository
import com.ixtavan.ei.contact.data.vo.ChatRecordSearchEntranceResult
import com.ixtavan.ei.contact.data.vo.ChatRecordSearchResult
import com.ixtavan.ei.contact.data.vo.SearchDivider
import com.ixtavan.ei.contact.data.vo.SearchLabel
import com.ixtavan.ei.contact.data.vo.SearchLookMore
import com.ixtavan.ei.contact.data.vo.SessionMessageSearchRequest
import com.ixtavan.ei.contact.data.vo.SessionRecord
import com.ixtavan.ei.contact.data.vo.UnifiedSearchResponseBean
import com.ixtavan.ei.library.mvvm.BaseViewModel
import com.netease.nim.uikit.api.NimUIKit

import io.reactivex.Observable

import java.io.Serializable
import com.ixtavan.ei.contact.ui.ChatRecordDetailActivity

/**
 * 搜索VM 统一处理逻辑
 */
class SearchViewModel(private val searchRepository: ISearchRepository) : BaseViewModel() {

    /**
     * The empty-keyword wrapper uses "" as its keyword, so the completion methods, which test the
     * keyword before the result, report searchKeyIsNull rather than noResult.
     */
    fun unifiedSearch(keyWord: String?): Observable<UnifiedSearchResult> {
        return if (keyWord.isNullOrEmpty()) {
            Observable.just(UnifiedSearchResult("", null))
        } else {
            searchRepository.unifiedSearch(keyWord).map { UnifiedSearchResult(keyWord, it) }
        }
    }

    /**
     * A type of exactly 7 goes to the service number search and every other value goes to the
     * system number search. Because the return type is Observable<*>, subscribers must check which
     * wrapper they got, for example with onDetailSearchComplete.
     */
    fun systemOrServiceNumberSearch(keyWord: String?, type: Int): Observable<*> {
        return if (type == 7) {
            serviceNumberSearch(keyWord)
        } else {
            systemNumberSearch(keyWord)
        }
    }

    /**
     * Same pattern as unifiedSearch, but the wrapper is PersonSearchResult, which
     * onDetailSearchComplete turns into a labelled contact list.
     */
    fun personSearch(keyWord: String?): Observable<PersonSearchResult> {
        return if (keyWord.isNullOrEmpty()) {
            Observable.just(PersonSearchResult("", null))
        } else {
            searchRepository.personSearch(keyWord).map { PersonSearchResult(keyWord, it) }
        }
    }

    fun chatRecordSearch(keyWord: String?): Observable<ChatRecordResult> {
        return if (keyWord.isNullOrEmpty()) {
            Observable.just(ChatRecordResult("", null))
        } else {
            searchRepository.getSessionRecord(keyWord).map { ChatRecordResult(keyWord, it) }
        }
    }


    fun serviceNumberSearch(keyWord: String?): Observable<ServiceNumberSearchResult> {
        return if (keyWord.isNullOrEmpty()) {
            Observable.just(ServiceNumberSearchResult("", null))
        } else {
            searchRepository.serviceNumberSearch(keyWord).map { ServiceNumberSearchResult(keyWord, it) }
        }
    }

    fun systemNumberSearch(keyWord: String?): Observable<SystemNumberSearchResult> {
        return if (keyWord.isNullOrEmpty()) {
            Observable.just(SystemNumberSearchResult("", null))
        } else {
            searchRepository.systemNumberSearch(keyWord).map { SystemNumberSearchResult(keyWord, it) }
        }
    }


    fun teamSearch(keyWord: String?): Observable<TeamSearchResult> {
        return if (keyWord.isNullOrEmpty()) {
            Observable.just(TeamSearchResult("", null))
        } else {
            searchRepository.teamSearch(keyWord).map { TeamSearchResult(keyWord, it) }
        }
    }

    /**
     * Emits the same UnifiedSearchResult wrapper as unifiedSearch, so its output can go through
     * the same completion methods. The repository is asked with a fixed false second argument.
     */
    fun getEmployeeAndTeam(keyWord: String?): Observable<UnifiedSearchResult> {
        return if (keyWord.isNullOrEmpty()) {
            Observable.just(UnifiedSearchResult("", null))
        } else {
            searchRepository.getEmployeeAndTeam(keyWord, false).map { UnifiedSearchResult(keyWord, it) }
        }
    }

    /**
     * Wraps results in ChatRecordResult, just like chatRecordSearch, so onDetailSearchComplete
     * renders both kinds of chat record hits the same way.
     */
    fun serviceOrSystemNumberChatRecordSearch(keyWord: String?): Observable<ChatRecordResult> {
        return if (keyWord.isNullOrEmpty()) {
            Observable.just(ChatRecordResult("", null))
        } else {
            searchRepository.getServiceOrSystemNumberSessionRecord(keyWord).map { ChatRecordResult(keyWord, it) }
        }
    }

    /**
     * Only ChatRecordDetailActivity.VALUE_CHAT_RECORD selects the ordinary session query. Any
     * other type value falls through to the service or system number session query.
     */
    fun getSessionMessageByType(type: Int, request: SessionMessageSearchRequest): Observable<SessionRecord> {
        return if (type == ChatRecordDetailActivity.VALUE_CHAT_RECORD) {
            //获取普通会话
            getSessionMessage(request)
        } else {
            getServiceOrSystemNumberSessionMessage(request)
        }
    }

    private fun getSessionMessage(request: SessionMessageSearchRequest): Observable<SessionRecord> {
        return searchRepository.getSessionMessage(request)
    }

    private fun getServiceOrSystemNumberSessionMessage(request: SessionMessageSearchRequest): Observable<SessionRecord> {
        return searchRepository.getServiceOrSystemNumberSessionMessage(request)
    }

    /**
     * The checks run in a fixed order: an empty keyword wins even if a result is present, then a
     * null or no-data result gives noResult. Contacts are capped at 10 and have no "see more" row;
     * for example, 15 employees produce a label plus the first 10. Teams are neither capped nor
     * followed by dividers here.
     */
    fun onUnifiedSearchComplete(keyWord: CharSequence?, result: UnifiedSearchResponseBean?, listener: SearchResultListener<SearchType>) {
        if (keyWord.isNullOrEmpty()) {
            listener.searchKeyIsNull()
        } else if (result == null || result.isNoData) { // 结果为空
            listener.noResult(keyWord)
        } else {
            val data = ArrayList<SearchType>()
            if (!result.employeeResultDtoList.isNullOrEmpty()) {//联系人
                data.add(SearchLabel("联系人"))
                if (result.employeeResultDtoList.size > 10) {
                    //只返回前10条数据
                    data.addAll(result.employeeResultDtoList.subList(0, 10))
                } else {
                    data.addAll(result.employeeResultDtoList)
                }
            }
            // return@let only leaves this block, so haveResult below is still reached. It is
            // called whenever the keyword is non-empty and the result has data, however many rows
            // survive the team filter.
            result.teamResultDtoList.let {
                if (it.isNullOrEmpty()) return@let
                val exitTeam = mutableListOf<Team>()
                for (team in it) {
                    //群组
                    val teamById = NimUIKit.getTeamProvider().getTeamById(team.teamImId)
                    if (teamById != null && teamById.isMyTeam) {
                        exitTeam.add(team)
                    }
                }
                if (exitTeam.isNotEmpty()) {
                    data.add(SearchLabel("群组"))
                    data.addAll(exitTeam)
                } else {
                    Log.d("guo", "搜索群为空")
                }
            }

            listener.haveResult(data, keyWord)
        }
    }


    /**
     * This method never calls noResult. A non-empty keyword always yields at least the three chat
     * record entrance rows. With data, the section order is contacts, teams, chat record entrance,
     * service numbers, then system numbers.
     */
    fun onUnifiedSearchCompleteWithChatRecordSearch(keyWord: CharSequence?, result: UnifiedSearchResponseBean?, listener: SearchResultListener<SearchType>) {
        if (TextUtils.isEmpty(keyWord)) {
            listener.searchKeyIsNull()
        } else {
            val data = ArrayList<SearchType>()

            //在没有数据的情况下，也把本地聊天记录模块展示
            if (result == null || result.isNoData) { // 结果为空
                data.addAll(handleChatRecordSearchResult())
                listener.haveResult(data, keyWord)
            } else {
                data.addAll(handleEmployeeSearchResult(result))
                data.addAll(handleTeamSearchResult(result))
                data.addAll(handleChatRecordSearchResult())
                //在系统号之前展示服务号
                data.addAll(handleServiceNumberSearchResult(result))
                data.addAll(handleSystemNumberSearchResult(result))
                listener.haveResult(data, keyWord)
            }
        }
    }


    /**
     * Preview rule shared by the section helpers: more than 3 hits gives the label, the first
     * three hits, a SearchLookMore tagged with that section's view type, and a divider. For
     * example, 5 employees give 6 rows, while exactly 3 give the label, the 3 hits and the divider
     * with no "see more". An empty or null list gives an empty ArrayList, so the section vanishes.
     */
    private fun handleEmployeeSearchResult(result: UnifiedSearchResponseBean): ArrayList<SearchType> {
        val data = ArrayList<SearchType>()
        if (!result.employeeResultDtoList.isNullOrEmpty()) {//联系人
            data.add(SearchLabel("联系人"))
            if (result.employeeResultDtoList.size > 3) {
                data.add(result.employeeResultDtoList[0])
                data.add(result.employeeResultDtoList[1])
                data.add(result.employeeResultDtoList[2])
                data.add(SearchLookMore(SearchCons.ITEM_VIEW_TYPE_SEARCH_EMPLOYEE, "查看更多联系人"))
            } else {
                data.addAll(result.employeeResultDtoList)
            }
            data.add(SearchDivider())
        }
        return data
    }

    /**
     * Does not depend on any result. It always returns the label, an entrance row and a divider,
     * which is why the no-data branch above can still show it.
     */
    private fun handleChatRecordSearchResult(): ArrayList<SearchType> {
        val data = ArrayList<SearchType>()
        data.add(SearchLabel("聊天记录"))
        data.add(ChatRecordSearchEntranceResult())
        data.add(SearchDivider())
        return data
    }

    /**
     * Same preview rule as contacts, with the "see more" row tagged
     * ITEM_VIEW_TYPE_SEARCH_SERVICE_NUMBER.
     */
    private fun handleServiceNumberSearchResult(result: UnifiedSearchResponseBean): ArrayList<SearchType> {
        val data = ArrayList<SearchType>()
        if (!result.queryServeManagerDtoList.isNullOrEmpty()) {//服务号
            data.add(SearchLabel("服务号"))
            if (result.queryServeManagerDtoList.size > 3) {
                data.add(result.queryServeManagerDtoList[0])
                data.add(result.queryServeManagerDtoList[1])
                data.add(result.queryServeManagerDtoList[2])
                data.add(SearchLookMore(SearchCons.ITEM_VIEW_TYPE_SEARCH_SERVICE_NUMBER, "查看更多服务号"))
            } else {
                data.addAll(result.queryServeManagerDtoList)
            }
            data.add(SearchDivider())
        }
        return data
    }

    /**
     * Same preview rule, with the "see more" row tagged ITEM_VIEW_TYPE_SEARCH_SYSTEM_NUMBER.
     */
    private fun handleSystemNumberSearchResult(result: UnifiedSearchResponseBean): ArrayList<SearchType> {
        val data = ArrayList<SearchType>()
        if (!result.systemAccountResultDtos.isNullOrEmpty()) {//系统号
            data.add(SearchLabel("系统号"))
            if (result.systemAccountResultDtos.size > 3) {
                data.add(result.systemAccountResultDtos[0])
                data.add(result.systemAccountResultDtos[1])
                data.add(result.systemAccountResultDtos[2])
                data.add(SearchLookMore(SearchCons.ITEM_VIEW_TYPE_SEARCH_SYSTEM_NUMBER, "查看更多系统号"))
            } else {
                data.addAll(result.systemAccountResultDtos)
            }
            data.add(SearchDivider())
        }
        return data
    }

    /**
     * Filtering happens before the cap, so the limit of 3 and the "see more" row count only the
     * user's own teams. For example, 5 team hits of which 2 are the user's own give the label, 2
     * teams and a divider. If none pass, not even a label or divider is returned.
     */
    private fun handleTeamSearchResult(result: UnifiedSearchResponseBean): ArrayList<SearchType> {
        val data = ArrayList<SearchType>()
        if (!result.teamResultDtoList.isNullOrEmpty()) {//群组
            val exitTeam = mutableListOf<Team>()
            for (team in result.teamResultDtoList) {
                val teamById = NimUIKit.getTeamProvider().getTeamById(team.teamImId)
                if (teamById != null && teamById.isMyTeam) {
                    exitTeam.add(team)
                }
            }
            if (exitTeam.isNotEmpty()) {
                data.add(SearchLabel("群组"))
                if (exitTeam.size > 3) {
                    data.add(exitTeam[0])
                    data.add(exitTeam[1])
                    data.add(exitTeam[2])
                    data.add(SearchLookMore(SearchCons.ITEM_VIEW_TYPE_SEARCH_TEAM, "查看更多群组"))
                } else {
                    data.addAll(exitTeam)
                }
                data.add(SearchDivider())
            } else {
                Log.d("guo", "搜索群为空")
            }
        }
        return data
    }

    /**
     * Tests the argument against each wrapper class in turn. These classes are unrelated, so at
     * most one branch runs. Any other object, including UnifiedSearchResult, causes no listener
     * call at all. Detail lists are not capped and get no "see more" rows or dividers.
     */
    fun onDetailSearchComplete(result: Any, listener: SearchResultListener<SearchType>) {
        if (result is PersonSearchResult) {
            if (result.keyWord.isEmpty()) {
                listener.searchKeyIsNull()
            } else if (result.searchResult.isNullOrEmpty()) {
                listener.noResult(result.keyWord)
            } else {
                val data = ArrayList<SearchType>()
                data.add(SearchLabel("联系人"))
                // The !! cannot throw here because a null searchResult was already sent to
                // noResult by the isNullOrEmpty branch.
                data.addAll(result.searchResult!!)
                listener.haveResult(data, result.keyWord)
            }
        }

        // Chat record hits get no section label. Each SessionRecord is wrapped in its own
        // ChatRecordSearchResult row, for one row per session.
        if (result is ChatRecordResult) {
            if (result.keyWord.isEmpty()) {
                listener.searchKeyIsNull()
            } else if (result.searchResult.isNullOrEmpty()) {
                listener.noResult(result.keyWord)
            } else {
                val data = ArrayList<SearchType>()
                for (searchBean in result.searchResult!!) {
                    data.add(ChatRecordSearchResult(searchBean))
                }
                listener.haveResult(data, result.keyWord)
            }
        }

        if (result is TeamSearchResult) {
            if (result.keyWord.isEmpty()) {
                listener.searchKeyIsNull()
            } else if (result.searchResult.isNullOrEmpty()) {
                listener.noResult(result.keyWord)
            } else {
                val data = ArrayList<SearchType>()
                data.add(SearchLabel("群组"))
                data.addAll(result.searchResult!!)
                listener.haveResult(data, result.keyWord)
            }
        }

        if (result is ServiceNumberSearchResult) {
            if (result.keyWord.isEmpty()) {
                listener.searchKeyIsNull()
            } else if (result.searchResult.isNullOrEmpty()) {
                listener.noResult(result.keyWord)
            } else {
                val data = ArrayList<SearchType>()
                data.add(SearchLabel("服务号"))
                data.addAll(result.searchResult!!)
                listener.haveResult(data, result.keyWord)
            }
        }

        if (result is SystemNumberSearchResult) {
            if (result.keyWord.isEmpty()) {
                listener.searchKeyIsNull()
            } else if (result.searchResult.isNullOrEmpty()) {
                listener.noResult(result.keyWord)
            } else {
                val data = ArrayList<SearchType>()
                data.add(SearchLabel("系统号"))
                data.addAll(result.searchResult!!)
                listener.haveResult(data, result.keyWord)
            }
        }

    }

    /**
     * Result wrappers pair the keyword with the raw repository result. An empty keyword marks a
     * skipped search, and a null searchResult means nothing was fetched. Only ChatRecordResult is
     * Serializable, and it keeps its keyword as a CharSequence.
     */
    class PersonSearchResult(var keyWord: String, var searchResult: List<Employee>?)
    class ChatRecordResult(var keyWord: CharSequence, var searchResult: List<SessionRecord>?) : Serializable
    class TeamSearchResult(var keyWord: String, var searchResult: List<Team>?)
    class ServiceNumberSearchResult(var keyWord: String, var searchResult: List<ServiceNumberBean>?)
    class SystemNumberSearchResult(var keyWord: String, var searchResult: List<SystemNumberBean>?)
    class UnifiedSearchResult(var keyWord: String, var searchResult: UnifiedSearchResponseBean?)
}

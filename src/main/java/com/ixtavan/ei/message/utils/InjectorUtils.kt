/*
 * Builds the view-model factories for the message screens, each wired to the repository it needs.
 * Every call returns a new factory, while the repositories come from their shared instances, so
 * factories made at different times use the same repository objects.
 */
package com.ixtavan.ei.message.utils

import com.ixtavan.ei.common.data.repo.BalanceRepo
import com.ixtavan.ei.message.AVCallViewModelFactory
import com.ixtavan.ei.message.IMTabViewModelFactory
import com.ixtavan.ei.message.SessionViewModelFactory
import com.ixtavan.ei.message.TeamPropertyViewModelFactory
import com.ixtavan.ei.message.data.repo.AVCallApiRepository
import com.ixtavan.ei.message.data.repo.RedPacketApiRepository
import com.ixtavan.ei.message.data.repo.SessionApiRepository
import com.ixtavan.ei.message.data.repo.SessionGroupApiRepository
import com.ixtavan.ei.message.data.repo.TeamApiRepository
import com.ixtavan.ei.message.group.viewmodel.SessionGroupViewModelFactory
import com.netease.nim.demo.redpacket.viewmodel.RedPacketCoverViewModelFactory
import com.netease.nim.demo.redpacket.viewmodel.RedPacketPayViewModelFactory
import com.netease.nim.demo.redpacket.viewmodel.RedPacketRecordsViewModelFactory
import com.netease.nim.demo.session.redpacket.RedPacketDetailViewModelFactory
import com.netease.nim.demo.session.redpacket.RedPacketDialogViewModelFactory
import com.netease.nim.uikit.business.search.repo.InSessionSearchRepository
import com.netease.nim.uikit.business.search.viewmodel.SearchHistoryViewModelFactory
import com.netease.nim.uikit.business.team.repo.TeamRobotApiRepository
import com.netease.nim.uikit.business.team.viewmodel.TeamRobotViewModelFactory

object InjectorUtils {
    fun getAVCallViewModelFactory(): AVCallViewModelFactory {
        // The AVCall factory wraps the shared AVCallApiRepository instance.
        return AVCallViewModelFactory(AVCallApiRepository.instance)
    }

    fun getIMTabViewModelFactory(): IMTabViewModelFactory {
        // Takes no repository, unlike the other factories here.
        return IMTabViewModelFactory()
    }

    fun getRedPacketCoverViewModelFactory(): RedPacketCoverViewModelFactory {
        // The red-packet cover, detail, dialog, pay and records factories all share
        // RedPacketApiRepository.instance.
        return RedPacketCoverViewModelFactory(RedPacketApiRepository.instance)
    }

    fun getRedPacketDetailViewModelFactory(): RedPacketDetailViewModelFactory {
        return RedPacketDetailViewModelFactory(RedPacketApiRepository.instance)
    }

    fun getRedPacketDialogViewModelFactory(): RedPacketDialogViewModelFactory {
        return RedPacketDialogViewModelFactory(RedPacketApiRepository.instance)
    }

    fun getRedPacketPayViewModelFactory(): RedPacketPayViewModelFactory {
        // The pay factory also takes the shared BalanceRepo alongside the red-packet repository.
        return RedPacketPayViewModelFactory(RedPacketApiRepository.instance, BalanceRepo.getInstance())
    }

    fun getRedPacketRecordsViewModelFactory(): RedPacketRecordsViewModelFactory {
        return RedPacketRecordsViewModelFactory(RedPacketApiRepository.instance)
    }

    fun getSearchHistoryViewModelFactory(): SearchHistoryViewModelFactory {
        // The search history and team robot repositories are reached through getInstance() instead
        // of an instance property.
        return SearchHistoryViewModelFactory(InSessionSearchRepository.getInstance())
    }

    fun getSessionGroupViewModelFactory(): SessionGroupViewModelFactory {
        // This repository names its shared instance INSTANCE rather than instance.
        return SessionGroupViewModelFactory(SessionGroupApiRepository.INSTANCE)
    }

    fun getSessionViewModelFactory(): SessionViewModelFactory {
        return SessionViewModelFactory(SessionApiRepository.instance)
    }

    fun getTeamPropertyViewModelFactory(): TeamPropertyViewModelFactory {
        return TeamPropertyViewModelFactory(TeamApiRepository.instance)
    }


    fun getTeamRobotModelFactory(): TeamRobotViewModelFactory {
        return TeamRobotViewModelFactory(TeamRobotApiRepository.getInstance())
    }
}

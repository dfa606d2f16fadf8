/*
 * Singleton that stores a map of PointChanged records per team id. Each read or write first calls
 * setCustomKeyFlag on PointPerencesStorage with the team id, so that storage is keyed to the team
 * before it is touched. teamPointMap reads and replaces model.baseCustomMap, whose setter saves.
 */
package com.ixtavan.ei.message.session

import com.ixtavan.ei.library.storage.BaseModelManager

class PointManager : BaseModelManager<BaseCustomModel>(BaseCustomModel::class.java, PointPerencesStorage.INSTANCE) {

    private var lastTeamId: String = ""

    companion object {
        const val TIME_SAVED_FOR_QUERY_PARAM_KEY = "time_saved_for_query_time_key"
        @JvmStatic
        val instance: PointManager by lazy { PointManager() }
    }

    /**
     * 获取消息点队列
     */
    private var teamPointMap: HashMap<String, PointChanged>
        get() {
            return model.baseCustomMap
        }
        set(teamPointMap) {
            model.baseCustomMap = teamPointMap
        }

    fun clearPointMap(){
        (storage as PointPerencesStorage).clear(BaseCustomModel::class.java)
    }


    public fun getPointMap(teamId: String): HashMap<String, PointChanged> {
        (storage as PointPerencesStorage).setCustomKeyFlag(teamId)
        // Loads through PointPerencesStorage.INSTANCE instead of model, after the key has been set
        // for teamId.
        return PointPerencesStorage.INSTANCE.load(BaseCustomModel::class.java).baseCustomMap
    }

    public fun setPointMap(teamId: String, teamPointMap: HashMap<String, PointChanged>) {
        (storage as PointPerencesStorage).setCustomKeyFlag(teamId)
        // Uses the teamPointMap setter, which assigns model.baseCustomMap and so calls save().
        this.teamPointMap = teamPointMap
    }
}

/*
 * Parses the ad setup from a Base64-encoded JSON remote config value into an AdConfig of show and
 * click limits plus per-position ad unit lists. Each call re-reads and re-parses the value,
 * writing each position's list into the shared adCache map. Any exception during parsing yields an
 * AdConfig with zero limits and whatever lists adCache already holds.
 */
package ads

import admodel.AdItem
import android.util.Base64
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.alibaba.fastjson.util.TypeUtils
import config.AdVisibility

object RemoteAdConfig {

    /**
     * Survives between calls, so a failed parse returns the last lists written; if no parse ever
     * reached a position, its list is empty and loadAd just invokes the callback.
     */
    val adCache = mutableMapOf<AdPosition, List<AdItem>>()

    fun loadConfig(): AdConfig {
        return try {
            val remote_cfg = AdVisibility.remoteConfig.getString("remote_cfg_ad")
            // An empty remote value falls back to the embedded default, decoded with
            // Base64.DEFAULT flags.
            val decodedString = Base64.decode(remote_cfg.ifEmpty {
                "ewogImFwcF9zaG93VGltZXMiOiAzMCwKICJhcHBfY2xpY2tUaW1lcyI6IDUsCiAibG9hZGluZyI6IHsKICAiYWRzIjogWwogICB7CiAgICAicHJpb3JpdHkiOiAxLAogICAgImlkIjogImNhLWFwcC1wdWItNTc4MDgxMDM3NzQzODg4My8zNTMyNzYxMTA3IiwKICAgICJ0eXBlIjogImludGVyIgogICB9LAogICB7CiAgICAicHJpb3JpdHkiOiAyLAogICAgImlkIjogImNhLWFwcC1wdWItNTc4MDgxMDM3NzQzODg4My84NTg5NjQ2NjYyIiwKICAgICJ0eXBlIjogImludGVyIgogICB9CiAgXQogfSwKICJob21lIjogewogICJhZHMiOiBbCiAgIHsKICAgICJwcmlvcml0eSI6IDEsCiAgICAiaWQiOiAiY2EtYXBwLXB1Yi01NzgwODEwMzc3NDM4ODgzLzIwMjgxMDc3NDgiLAogICAgInR5cGUiOiAibmF0aXZlIgogICB9LAogICB7CiAgICAicHJpb3JpdHkiOiAyLAogICAgImlkIjogImNhLWFwcC1wdWItNTc4MDgxMDM3NzQzODg4My81Nzc1NzgxMDY4IiwKICAgICJ0eXBlIjogIm5hdGl2ZSIKICAgfQogIF0KIH0sCiAiY29ubmVjdCI6IHsKICAiYWRzIjogWwogICB7CiAgICAicHJpb3JpdHkiOiAxLAogICAgImlkIjogImNhLWFwcC1wdWItNTc4MDgxMDM3NzQzODg4My8zNTMwODQ1Mzg4IiwKICAgICJ0eXBlIjogImludGVyIgogICB9LAogICB7CiAgICAicHJpb3JpdHkiOiAyLAogICAgImlkIjogImNhLWFwcC1wdWItNTc4MDgxMDM3NzQzODg4My84MjEwMzcyNzE1IiwKICAgICJ0eXBlIjogImludGVyIgogICB9CiAgXQogfSwKICJyZXN1bHQiOiB7CiAgImFkcyI6IFsKICAgewogICAgInByaW9yaXR5IjogMSwKICAgICJpZCI6ICJjYS1hcHAtcHViLTU3ODA4MTAzNzc0Mzg4ODMvODc1MzI5ODE5OSIsCiAgICAidHlwZSI6ICJuYXRpdmUiCiAgIH0sCiAgIHsKICAgICJwcmlvcml0eSI6IDIsCiAgICAiaWQiOiAiY2EtYXBwLXB1Yi01NzgwODEwMzc3NDM4ODgzLzkyNzI3NDM3NjMiLAogICAgInR5cGUiOiAibmF0aXZlIgogICB9CiAgXQogfSwKICJiYWNrIjogewogICJhZHMiOiBbCgogIF0KIH0KfQ=="
            }, Base64.DEFAULT)
            val decodedJsonString = String(decodedString, Charsets.UTF_8)
            val json = JSON.parseObject(decodedJsonString)
            // castToInt gives null for a missing key; the !! below then throws, and the catch
            // branch returns zero limits instead.
            val showTimes = TypeUtils.castToInt(json["app_showTimes"])
            val clickTime = TypeUtils.castToInt(json["app_clickTimes"])
            // 遍历枚举
            AdPosition.entries.forEach { adPosition: AdPosition ->
                val adsKey = adPosition.name // "loading", "home", ...
                // Keys are the enum names; a position's value may arrive as a JSONObject, a plain
                // map or a JSON string, and anything that cannot be cast to JSONObject throws into
                // the catch branch.
                val adsElement = json[adsKey]
                val adsObject = when (adsElement) {
                    is JSONObject -> adsElement
                    is Map<*, *> -> JSONObject(adsElement as Map<String, Any>)
                    is String -> JSON.parseObject(adsElement)
                    else -> JSON.toJSON(adsElement) as JSONObject
                }

                val adsArray = adsObject.getJSONArray("ads")
                val adList = mutableListOf<AdItem>()
                adsArray.forEach {
                    // Array entries that are not objects are skipped.
                    if (it is JSONObject) {
                        // A missing priority becomes 0, which sorts ahead of priority 1 in loadAd.
                        val priority = TypeUtils.castToInt(it["priority"]) ?: 0
                        val id = it.getString("id")
                        val type = it.getString("type")
                        adList.add(AdItem(id, priority, type))
                    }
                }
                // Positions parsed before an exception keep their new lists, so the fallback can
                // mix fresh and older lists.
                adCache[adPosition] = adList
            }
            AdConfig(
                showTimes = showTimes!!, clickTime = clickTime!!,
                loadingList = getAdList(adCache, AdPosition.loading),
                homeList = getAdList(adCache, AdPosition.home),
                connectList = getAdList(adCache, AdPosition.connect),
                resultList = getAdList(adCache, AdPosition.result),
                backList = getAdList(adCache, AdPosition.back)
            )
        } catch (e: Throwable) {
            AdConfig(
                showTimes = 0, clickTime = 0,
                loadingList = getAdList(adCache, AdPosition.loading),
                homeList = getAdList(adCache, AdPosition.home),
                connectList = getAdList(adCache, AdPosition.connect),
                resultList = getAdList(adCache, AdPosition.result),
                backList = getAdList(adCache, AdPosition.back)
            )
        }
    }
    /**
     * Re-parses the whole config on every call, as showTimes below also does.
     */
    fun clickTimes(): Int {
        return loadConfig().clickTime
    }

    /**
     * Gives an empty list for a position absent from the map.
     */
    fun getAdList(adCache: Map<AdPosition, List<AdItem>>, adPosition: AdPosition): List<AdItem> {
        return adCache[adPosition] ?: emptyList<AdItem>().toMutableList()
    }

    fun showTimes(): Int {
        return loadConfig().showTimes
    }
}

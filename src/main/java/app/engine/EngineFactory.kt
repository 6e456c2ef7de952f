/*
 * Picks an engine implementation from the Android SDK level, which is read once by reflection so
 * the code still runs where the Android Build class cannot be loaded.
 */
package app.engine

import enginebase.BaseEngineFactory
import enginecore.Engine
import enginecore.LegacyEngine
import enginemodern.ModernEngine

/**
 * 引擎工厂：按系统 SDK 版本选择引擎实现。
 */
open class EngineFactory : BaseEngineFactory() {

    override fun createEngine(): Engine {
        // SDK 版本未知或 >= 24 使用 ModernEngine，< 24 使用 LegacyEngine
        val sdkInt = SdkVersion.sdkInt
        return if (sdkInt == null || sdkInt >= 24) ModernEngine() else LegacyEngine()
    }

    /**
     * 通过反射读取 android.os.Build.VERSION.SDK_INT，读取失败或不为正数时为 null。
     */
    object SdkVersion {
        @JvmField
        val sdkInt: Int? = run {
            val version = try {
                // A missing class or field throws and is caught, and a non-Int value becomes null
                // through the safe cast, so createEngine then falls back to ModernEngine.
                Class.forName("android.os.Build\$VERSION").getField("SDK_INT").get(null) as? Int
            } catch (e: Throwable) {
                null
            }
            if (version != null && version > 0) version else null
        }
    }
}

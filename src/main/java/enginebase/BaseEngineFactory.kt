/*
 * The base for factories; each subclass returns the Engine it creates.
 */
package enginebase

import enginecore.Engine

abstract class BaseEngineFactory {
    abstract fun createEngine(): Engine
}

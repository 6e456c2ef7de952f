package enginecore

/** An engine that EngineFactory creates for the running SDK. */
interface Engine

package enginecore

/** The engine for SDKs below 24. */
class LegacyEngine : Engine

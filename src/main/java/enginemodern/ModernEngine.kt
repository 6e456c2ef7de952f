package enginemodern

import enginecore.Engine

/** The engine for SDK 24 and above, or an unknown SDK. */
class ModernEngine : Engine

/*
 * An empty ViewModel for the server list; it holds no state.
 */
package server

import androidx.lifecycle.ViewModel

class ServerViewModel : ViewModel()

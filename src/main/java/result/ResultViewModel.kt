/*
 * An empty ViewModel for the result screen; it holds no state.
 */
package result

import androidx.lifecycle.ViewModel

class ResultViewModel : ViewModel()

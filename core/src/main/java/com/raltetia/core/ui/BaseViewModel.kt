package com.raltetia.core.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch

/** A view state: [Loading] until the first [Success]. */
sealed class BaseViewState<out T> {
    object Loading : BaseViewState<Nothing>()

    data class Success<out T>(val model: T) : BaseViewState<T>()
}

/**
 * MVI base: UI events go in through [setEvent] to [handleEvents], the view state comes out as a
 * [StateFlow], and one-shot effects come out through [effect].
 */
abstract class BaseViewModel<Event, ViewState, Effect> : ViewModel() {
    private val state = MutableStateFlow<BaseViewState<ViewState>>(BaseViewState.Loading)
    val viewState: StateFlow<BaseViewState<ViewState>> = state.asStateFlow()

    private val effects = Channel<Effect>(Channel.BUFFERED)
    val effect: Flow<Effect> = effects.receiveAsFlow()

    abstract suspend fun handleEvents(event: Event)

    fun setEvent(event: Event) {
        viewModelScope.launch { handleEvents(event) }
    }

    fun setEffect(builder: () -> Effect) {
        effects.trySend(builder())
    }

    fun setSuccessState(state: ViewState) {
        this.state.value = BaseViewState.Success(state)
    }

    fun safeLaunch(block: suspend CoroutineScope.() -> Unit) {
        viewModelScope.launch(block = block)
    }

    /** Like [safeLaunch], but a failure of [block] is swallowed rather than thrown. */
    fun safeLaunchWithCatch(block: suspend CoroutineScope.() -> Unit) {
        viewModelScope.launch {
            try {
                block()
            } catch (e: kotlinx.coroutines.CancellationException) {
                throw e
            } catch (e: Exception) {
                // best effort
            }
        }
    }
}

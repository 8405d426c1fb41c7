/*
 * Outcome of a bundle update: a new InitializationState, no update, or failure.
 */
package initialization.update

import initialization.state.InitializationState

sealed class UpdateResult {
    class Updated(val state: InitializationState) : UpdateResult()
    object NoUpdate : UpdateResult()
    object ErrorResult : UpdateResult()
}

/*
 * Holds the Repository given at construction and exposes it as a read-only property.
 */
package app.repo

import app.data.Repository

class RepositoryHolder(repository: Repository, kind: Int) {
    val repository : Repository

    init {
        // Every branch, including any kind other than 1 or 2, assigns the passed repository.
        when (kind) {
            1 -> this.repository = repository
            2 -> this.repository = repository
            else -> this.repository = repository
        }
    }
}

package app.decor

/**
 * One-slot holder the container and the view-model factory hand out: [target] is the object it
 * wraps (a resolver, a store, a repository), set by the constructor or assigned after construction.
 */
class DecorViewHelper(@JvmField var target: Any?) {

    constructor() : this(null)
}

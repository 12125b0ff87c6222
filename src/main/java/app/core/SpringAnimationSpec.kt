/*
 * Describes a spring by damping ratio, stiffness and an optional target, with defaults 1 and 1500.
 * vectorize wraps either a MultiRoleHolder built from the converted target, or a ProductStore
 * holding a VectorizedSpring with 0.01f, inside a FloatSpecAdapter placed in a new ProductStore.
 * equals and hashCode use the same three fields, so equal specs hash alike.
 */
package app.core

import adapters.FloatSpecAdapter
import app.library.MultiRoleHolder

class SpringAnimationSpec<T>(
	val dampingRatio: Float = 1f,
	val stiffness: Float = 1500f,
	val target: T? = null,
) : AnimationSpec<T> {

	override fun vectorize(converter: TwoWayConverter<T, *>): ProductStore {
		// A null target skips conversion and selects the single VectorizedSpring branch.
		val thresholdVector = if (target == null) null else converter.convertToVector(target)
		val animations: Any = if (thresholdVector != null) {
			MultiRoleHolder(thresholdVector, dampingRatio, stiffness)
		} else {
			val single = ProductStore()
			single.item = VectorizedSpring(dampingRatio, stiffness, 0.01f)
			single
		}
		val vectorizedSpring = ProductStore()
		vectorizedSpring.item = FloatSpecAdapter(animations)
		return vectorizedSpring
	}

	override fun equals(other: Any?): Boolean =
		other is SpringAnimationSpec<*> &&
			other.dampingRatio == dampingRatio &&
			other.stiffness == stiffness &&
			other.target == target

	override fun hashCode(): Int {
		// A null target contributes 0, so the hash is (dampingRatio hash × 31) × 31 plus the
		// stiffness hash.
		var result = (target?.hashCode() ?: 0) * 31
		result = (dampingRatio.hashCode() + result) * 31
		return stiffness.hashCode() + result
	}
}

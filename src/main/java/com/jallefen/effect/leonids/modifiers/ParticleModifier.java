package com.jallefen.effect.leonids.modifiers;

import com.jallefen.effect.leonids.Particle;

public interface ParticleModifier {

	/**
	 * Changes the particle at the given time of its life.
	 *
	 * @param miliseconds milliseconds since the particle was emitted
	 */
	void apply(Particle particle, long miliseconds);
}

/*
 * Holds the settings for creating a spring joint: the two bodies, a target point, and the spring's
 * frequency, damping ratio and force limit, with defaults set by the constructor.
 */
package physics.spring;

import physics.math.Vec2;
import physics.Body;

public class SpringDef {

	public Body bodyA, bodyB;
	public final Vec2 target;
	public float frequencyHz;
	public float dampingRatio;
	public float maxForce;

	public SpringDef() {
		this.target = new Vec2();
		this.target.set(0.0f, 0.0f);
		this.maxForce = Float.MAX_VALUE;
		this.frequencyHz = 6.0f;
		this.dampingRatio = 0.8f;
	}

	public String toString() {
		return "SpringDef{" + "target=" + this.target + ", frequencyHz=" + this.frequencyHz + ", dampingRatio="
				+ this.dampingRatio + '}' + '@' + this.hashCode();
	}

}

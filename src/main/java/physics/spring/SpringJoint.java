/*
 * Pulls body B's center toward a target point through a soft velocity constraint. create builds a
 * joint from a SpringDef and the world. Each step, solve must run before warmStart, because solve
 * fills gamma, beta, the effective mass, the position error term, the inverse mass and the step
 * length that warmStart reads. solve also adds the impulse kept from the previous step to the
 * body's velocity. warmStart then computes a new impulse, clamps it and applies only the change.
 */
package physics.spring;

import physics.math.Mat22;
import physics.math.Vec2;
import physics.Body;
import app.physics.World;

public class SpringJoint {
	private float beta;
	private float maxForce;
	private float frequencyHz;
	private float dampingRatio;
	private float gamma;
	private float invMass;
	private float timeStep;

	private final Vec2 target;
	private final Vec2 localAnchor;
	private final Vec2 positionCenter;
	private final Vec2 impulse;
	private final Vec2 impulseTemp;

	private final Mat22 effectiveMass;

	public SpringJoint prev = null;
	public SpringJoint next = null;

	public boolean isSolved;

	private Body bodyA, bodyB;

	public JointEdge edgeA, edgeB;

	private SpringJoint(Vec2 gravity, SpringDef def) {
		bodyA = def.bodyA;
		bodyB = def.bodyB;

		beta = 0f;
		gamma = 0f;
		target = new Vec2();
		localAnchor = new Vec2();
		positionCenter = new Vec2();
		impulse = new Vec2();
		impulseTemp = gravity;
		effectiveMass = new Mat22();
		isSolved = false;
		edgeA = new JointEdge();
		edgeB = new JointEdge();
		// A negative frequency, force or damping skips this whole block, leaving target and anchor
		// at zero and all three settings at 0; otherwise bodyB must be non-null.
		if (!(def.frequencyHz < 0f) && !(def.maxForce < 0f) && !(def.dampingRatio < 0f)) {
			this.target.copyFrom(def.target);
			this.localAnchor.copyFrom(this.target).subtract(this.bodyB.getLocalCenter());
			this.maxForce = def.maxForce;
			this.frequencyHz = def.frequencyHz;
			this.dampingRatio = def.dampingRatio;
		}
	}

	public static SpringJoint create(World world, SpringDef def) {
		return new SpringJoint(world.getGravity(), def);
	}

	public final Body getBodyA() {
		return this.bodyA;
	}

	public final Body getBodyB() {
		return this.bodyB;
	}

	public Vec2 getTarget() {
		return this.target;
	}

	public void solve(Body bodyB, float dt) {
		this.invMass = bodyB.invMass;
		this.timeStep = dt;
		// Worked example for frequencyHz 6, dampingRatio 0.8, mass 1 and dt 1/60: omega ≈ 37.70, d
		// ≈ 60.32, k ≈ 23.69, this.gamma = 1/(dt·84.01) ≈ 0.714, and beta ≈ 16.92.
		final float omega = this.frequencyHz * 6.2831855f;
		final float d = bodyB.getMass() * 2.0f * this.dampingRatio * omega;
		final float k = bodyB.getMass() * (omega * omega) * dt;
		final float gamma = d + k;
		// When the sum is at or below this tiny threshold, for example with zero mass, gamma keeps
		// its value from the previous call.
		if (gamma > 1.1920929E-7f) {
			this.gamma = dt * gamma;
			if (this.gamma != 0.0f) {
				this.gamma = 1.0f / this.gamma;
			}
		}
		this.beta = k * this.gamma;
		this.effectiveMass.first.x = this.invMass + this.gamma;
		this.effectiveMass.second.y = this.invMass + this.gamma;
		this.effectiveMass.invert();
		this.positionCenter.copyFrom(bodyB.center).subtract(this.localAnchor).subtract(this.target).scale(this.beta);
		bodyB.velocity.x += this.impulse.x * this.invMass;
		bodyB.velocity.y += this.invMass * this.impulse.y;
	}

	public void setDampingRatio(float ratio) {
		this.dampingRatio = ratio;
	}

	public void setFrequencyHz(float ratio) {
		this.frequencyHz = ratio;
	}

	public void setTarget(Vec2 target) {
		this.target.copyFrom(target);
	}

	public void warmStart(Body body) {
		this.impulseTemp.copyFrom(this.impulse);
		this.impulseTemp.scale(this.gamma).add(this.positionCenter).add(body.velocity).negate();
		Mat22.multiply(this.effectiveMass, this.impulseTemp, this.impulseTemp);
		final float oldX = this.impulse.x;
		final float oldY = this.impulse.y;
		this.impulse.add(this.impulseTemp);
		final float maxImpulse = this.timeStep * this.maxForce;
		final float lengthSq = this.impulse.x * this.impulse.x + this.impulse.y * this.impulse.y;
		// Caps the impulse length at dt·maxForce. With maxForce 100, dt 0.01 and impulse (3, 4),
		// the length 5 is scaled down to give (0.6, 0.8). With the default Float.MAX_VALUE the
		// squared limit overflows to infinity, so no clamp happens.
		if (lengthSq > maxImpulse * maxImpulse) {
			this.impulse.scale(maxImpulse / (float) Math.sqrt(lengthSq));
		}
		this.impulseTemp.x = this.impulse.x - oldX;
		this.impulseTemp.y = this.impulse.y - oldY;
		body.velocity.add(this.impulseTemp.scale(this.invMass));
	}

	public String toString() {
		return "Spring{" + "mIsSolved=" + this.isSolved + ", mFrequencyHz=" + this.frequencyHz + ", mDampingRatio="
				+ this.dampingRatio + ", mBeta=" + this.beta + ", mMaxForce=" + this.maxForce + ", mGamma=" + this.gamma
				+ ", mInvMass=" + this.invMass + ", mTarget=" + this.target + ", mLocalAnchor=" + this.localAnchor
				+ ", mPositionCenter=" + this.positionCenter + ", mImpulse=" + this.impulse + ", mImpulseTemp="
				+ this.impulseTemp + '}' + '@' + this.hashCode();
	}
}

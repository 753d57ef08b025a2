package physics.spring;

import physics.Body;

/**
 * Links a body with a spring joint; edges can be chained through prev and next.
 */
public class JointEdge {

	/**
	 * the attached body
	 */
	public Body body = null;

	/**
	 * the joint
	 */
	public SpringJoint joint = null;

	/**
	 * the previous edge
	 */
	public JointEdge prev = null;

	/**
	 * the next edge
	 */
	public JointEdge next = null;
}

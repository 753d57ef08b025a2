/*
 * Runs a spring simulation over two intrusive doubly linked lists, one of bodies and one of
 * joints, each with new entries pushed at the head. createJoint also links the joint into both
 * bodies' joint-edge lists, and destroyBody and destroyJoint unlink entries from all of these
 * lists. step calls solve, which clears the visited and solved flags and then advances each awake
 * body that has at least one joint, solving each joint at most once per step.
 */
package app.physics;

import physics.math.PhysicsDebug;
import physics.math.Vec2;
import physics.spring.JointEdge;
import physics.spring.SpringDef;
import physics.spring.SpringJoint;

public class World {

    private final Vec2 gravity;
    /**
     * These are the heads of the body and joint lists; since insertion is at the head, the most
     * recently created body is solved first.
     */
    private Body bodies;
    private SpringJoint joints;
    private int bodyCount;
    private int jointCount;

    public World() {
        this(new Vec2());
    }

    public World(Vec2 gravity) {
        this.gravity = gravity;
        this.bodies = null;
        this.joints = null;
        this.bodyCount = 0;
        this.jointCount = 0;
    }

    private void logBodies() {
        for (Body body = this.bodies; body != null; body = body.next) {
            PhysicsDebug.logInfo("world has body ====>>> " + body);
        }
    }

    private void solve(float timeStep) {
        // Reset the solver flags of bodies and joints
        for (Body body = this.bodies; body != null; body = body.next) {
            body.visited = false;
        }

        for (SpringJoint joint = this.joints; joint != null; joint = joint.next) {
            joint.isSolved = false;
        }

        // visited is set only after solveBody returns. So when body A reaches a joint it shares
        // with B, B is still unvisited and the joint is solved from A; when B's turn comes, the
        // joint is already marked solved and is skipped.
        for (Body body = this.bodies; body != null; body = body.next) {
            if (body.visited) {
                continue;
            }

            if (body.awake == false) {
                continue;
            }

            // Only bodies attached to at least one joint are simulated
            if (body.getJointCount() != 0){
                solveBody(body, timeStep);
                body.visited = true;
                // Clearing the force after integration means a force applies for one step only;
                // bodies without joints keep theirs.
                body.force.setZero();
            }
        }
    }

    private void solveBody(Body normalBody, float timeStep){
        //Solve the bodies
        {
            normalBody.beginSolve();

                // Integrate velocities.
            normalBody.velocity.add(normalBody.force.scale(normalBody.gravityScale).scale(timeStep));

            // Implicit damping factor: with linearDamping 2 and timeStep 0.016 it is 1 / 1.032,
            // about 0.969, so velocity loses about 3 percent per step; zero damping leaves it
            // unchanged.
            float v = 1.0f / (1.0f + normalBody.linearDamping * timeStep);
            normalBody.velocity.scale(v);

            JointEdge je1 = normalBody.jointList;

            while(je1 != null){
                SpringJoint joint = je1.joint;
                if(!joint.isSolved)
                {
                    Body otherBody = je1.body;

                    // The joint is marked solved even when the other body is asleep or already
                    // visited, so in that case it is skipped for the rest of this step.
                    joint.isSolved = true;

                    if (otherBody.visited == false) {
                        if(otherBody.awake == true)
                        {
                            joint.solve(normalBody, timeStep);

                            for (int i = 0; i < 4; i++) {
                                je1.joint.warmStart(normalBody);
                            }
                        }
                    }
                }
                je1 = je1.next;
            }

            Vec2 position = normalBody.position;
            // Position moves with the damped velocity, including the joint updates above.
            position.x += timeStep * normalBody.velocity.x;
            position.y += timeStep * normalBody.velocity.y;
            normalBody.endSolve();
        }
    }

    public Body createBody(Vec2 startPoint, int shapeType, int validShapeType, float gravityScale, float linearDamping, String inShapeTag) {
        Body body = new Body(startPoint, shapeType, validShapeType, gravityScale, linearDamping);
        body.setName(inShapeTag);
        body.prev = null;
        body.next = this.bodies;
        if (this.bodies != null) {
            this.bodies.prev = body;
        }
        this.bodies = body;
        ++bodyCount;
        if (PhysicsDebug.isTraceEnabled()) {
            logBodies();
        }
        return body;
    }

    public SpringJoint createJoint(SpringDef def) {
        SpringJoint joint = SpringJoint.create(this, def);
        // When SpringJoint.create returns null nothing is linked and jointCount is unchanged.
        if (joint == null) {
            return null;
        }

        // Connect to the world list.
        joint.prev = null;
        joint.next = this.joints;
        if (this.joints != null) {
            this.joints.prev = joint;
        }
        this.joints = joint;
        ++jointCount;

        // Connect to the bodies' doubly linked lists.
        joint.edgeA.joint = joint;
        // Each edge points at the other body: edgeA sits in bodyA's list and names bodyB, and
        // edgeB does the reverse, which is how solveBody finds otherBody from any body's list.
        joint.edgeA.body = joint.getBodyB();
        joint.edgeA.prev = null;
        joint.edgeA.next = joint.getBodyA().jointList;
        if (joint.getBodyA().jointList != null) {
            joint.getBodyA().jointList.prev = joint.edgeA;
        }
        joint.getBodyA().jointList = joint.edgeA;

        joint.edgeB.joint = joint;
        joint.edgeB.body = joint.getBodyA();
        joint.edgeB.prev = null;
        joint.edgeB.next = joint.getBodyB().jointList;
        if (joint.getBodyB().jointList != null) {
            joint.getBodyB().jointList.prev = joint.edgeB;
        }
        joint.getBodyB().jointList = joint.edgeB;

        return joint;
    }

    public void destroyBody(Body body) {
        if (this.bodyCount <= 0) {
            return;
        }

        // Delete the attached joints.
        JointEdge je = body.jointList;
        // The next edge is saved before destroyJoint, which unlinks this edge and clears its next
        // pointer.
        while (je != null) {
            JointEdge je0 = je;
            je = je.next;

            SpringJoint jointDef = je0.joint;
            if (jointDef != null) {
                destroyJoint(jointDef);
            }

            body.jointList = je;
        }
        body.jointList = null;

        Body prev = body.prev;
        Body next = body.next;

        if (prev != null) {
            prev.next = next;
        }

        if (next != null) {
            next.prev = prev;
        }

        if (body == this.bodies) {
            this.bodies = next;
        }

        --bodyCount;
    }

    public void destroyJoint(SpringJoint joint) {

        if (jointCount <= 0) {
            return;
        }

        // Unlinks the joint from the world list first, then its edge from each body's list,
        // replacing a body's head when that edge was first.
        SpringJoint prev = joint.prev;
        SpringJoint next = joint.next;
        if (prev != null) {
            prev.next = next;
        }

        if (next != null) {
            next.prev = prev;
        }

        if (joint == this.joints) {
            this.joints = next;
        }
        Body bodyA = joint.getBodyA();
        Body bodyB = joint.getBodyB();
        // Remove from body 1.
        {
            JointEdge edge = joint.edgeA;
            JointEdge prevEdge = edge.prev;
            JointEdge nextEdge = edge.next;
            if (prevEdge != null) {
                prevEdge.next = nextEdge;
            }
            if (nextEdge != null) {
                nextEdge.prev = prevEdge;
            }
            if (edge == bodyA.jointList) {
                bodyA.jointList = nextEdge;
            }
            edge.prev = null;
            edge.next = null;
        }
        // Remove from body 2
        {
            JointEdge edge = joint.edgeB;
            JointEdge prevEdge = edge.prev;
            JointEdge nextEdge = edge.next;
            if (prevEdge != null) {
                prevEdge.next = nextEdge;
            }
            if (nextEdge != null) {
                nextEdge.prev = prevEdge;
            }
            if (edge == bodyB.jointList) {
                bodyB.jointList = nextEdge;
            }
            edge.prev = null;
            edge.next = null;
        }

        --jointCount;
    }

    public Vec2 getGravity() {
        return gravity;
    }

    public void step(float timeStep) {
        solve(timeStep);
    }

}

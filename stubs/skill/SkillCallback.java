package skill;

/** Stand-in for the vendor skill SDK's callback: a skill intent tells the assistant it is done. */
public interface SkillCallback {
    void onComplete();
}

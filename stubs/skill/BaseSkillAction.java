package skill;

/**
 * Stand-in for the vendor skill SDK's base skill action. Subclasses carry a {@link SkillRoute}
 * and handle voice intents in {@link SkillIntent} methods; they are found through ServiceLoader.
 */
public abstract class BaseSkillAction {
    public void onValueChanged(SkillCallback call, String jsonParam) {
    }
}

/*
 * Reads one keyframe from the JSON reader through KeyframeParser, using PathParser and the display
 * scale, then wraps it together with the composition.
 */
package app.anim.parser;

import java.io.IOException;

class CompositionParser {

    static app.anim.content.PathKeyframe parse(app.anim.json.JsonReader reader, com.oplus.anim.AnimationComposition composition) throws IOException {
        // The flag is true only when the next token opens an object; peeking does not consume that
        // token.
        boolean isArray = reader.peek() == app.anim.json.JsonReader.Token.BEGIN_OBJECT;
        app.anim.value.Keyframe layers = KeyframeParser.parse(reader, composition, app.anim.utils.AnimUtils.dpScale(),  PathParser.INSTANCE, isArray, false);
        return new app.anim.content.PathKeyframe(composition, layers);
    }
}

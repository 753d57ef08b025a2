/*
 * Mutable holder of playback fields, all public and unchecked, left at zero or null until
 * assigned.
 */
package playback;

public class PlayingHeInfo {
    public int amplitude;
    public int freq;
    public String heString;
    public int startPosition;
    public long startTime;
    public int status;
    public int loop;

    @Override
    public String toString() {
        // Labels differ from the field names, and mHeRoot and mSyncCallback are literal nulls, so
        // they always print as null.
        return "CurrentPlayingHeInfo{mHeString='" + this.heString + "', mStartTime=" + this.startTime + ", mLoop=" + this.loop + ", mAmplitude=" + this.amplitude + ", mFreq=" + this.freq + ", mHeRoot=" + null + ", mSyncCallback=" + null + ", mStartPosition=" + this.startPosition + ", mStatus:" + this.status + "}";
    }
}

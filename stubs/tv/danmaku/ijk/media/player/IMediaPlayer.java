package tv.danmaku.ijk.media.player;

/**
 * Stand-in for ijkplayer's player interface (not served by Maven Central): the members the
 * project calls on a player. com.solmedex.media.player.VideoPlayerWrapper implements it over
 * android.media.MediaPlayer.
 */
public interface IMediaPlayer {
    boolean isPlaying();

    void pause();

    long getDuration();

    int getVideoWidth();

    int getVideoHeight();
}

/*
 * Names the sleep rules the user can pick; E_NO_RULE is the value AppConfig starts with.
 */
package apps.qinqinxiong.com.qqxopera.config;

/**
 * Sleep rule for audio playback: E_10M/E_20M/E_40M pause after that many minutes, E_2S/E_5S/E_10S
 * stop after that many finished items, E_NO_RULE plays on.
 */
public enum AudioPlayMode {
    E_NO_RULE,
    E_10M,
    E_20M,
    E_40M,
    E_2S,
    E_5S,
    E_10S
}

package fading;

/** The alphas of the outgoing and incoming view at one point of a fade. */
public interface FadeEvaluator {
    FadeResult interpolateColor(float fraction, float fadeStart, float fadeEnd);
}

/*
 * Answers timing questions about the voice-over clips in a shared draft and reports to a state
 * view whether that list is empty. Each clip's start and end strings are parsed with
 * Integer.valueOf on every call, so a non-numeric value throws NumberFormatException. Clip ranges
 * are closed, so both endpoints count as occupied.
 */
package com.solmedex.omsdk.modules.videomovie.voiceover;

import com.solmedex.omsdk.models.draft.DidianDraftModel;
import com.solmedex.omsdk.models.draft.VideoVoiceOverDraftModel;

import java.util.List;

public class VoiceOverTimelineImpl implements VoiceOverTimeline{

    private DidianDraftModel draft;
    /**
     * This is the fixed value returned by getDefaultDuration, and nothing in this class changes
     * it.
     */
    private int defaultDuration = 1000;
    private VoiceOverStateView view;

    public VoiceOverTimelineImpl(VoiceOverStateView view, final DidianDraftModel draft) {
        this.draft= draft;
        this.view = view;
    }

    @Override
    public void refreshEmptyState() {
        // A null list and an empty list both count as empty.
        if (draft.voiceOver == null || draft.voiceOver.size() == 0) {
            view.setEmptyState(true);
        } else {
            view.setEmptyState(false);
        }
    }

    @Override
    public int getDefaultDuration() {
        return defaultDuration;
    }

    @Override
    public DidianDraftModel getDraft() {
            return draft;
    }

    @Override
    public boolean overlapsOthers(String id, VideoVoiceOverDraftModel voice) {
        if (draft.voiceOver == null) {
            return false;
        }
        for (VideoVoiceOverDraftModel v : draft.voiceOver) {
            // A clip whose id matches the given id, ignoring case, is skipped, so a clip is never
            // tested against itself.
            if (!v.id.equalsIgnoreCase(id)) {
                int start = Integer.valueOf(voice.start);
                int end = Integer.valueOf(voice.end);
                int start2 = Integer.valueOf(v.start);
                int end2 = Integer.valueOf(v.end);
                if (start >= start2 && start <= end2) {
                    return true;
                }
                // Touching ranges count as overlapping: voice 500-800 against 800-1200 fails the
                // first check but passes this one, because 800 lies within 800-1200.
                if (end >= start2 && end <= end2) {
                    return true;
                }
                // This catches a voice that fully covers another clip, such as 0-2000 around
                // 500-800, which neither endpoint check detects.
                if (start <= start2 && end >= end2) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public int getGapToNext(int startTime) {
        VideoVoiceOverDraftModel right = null;
        if (draft.voiceOver == null || draft.voiceOver.size() == 0) {
            // Integer.MAX_VALUE marks an unbounded gap when no later clip exists.
            return Integer.MAX_VALUE;
        }
        for (VideoVoiceOverDraftModel v : draft.voiceOver) {
            int start2 = Integer.valueOf(v.start);
            // The loop keeps the clip with the smallest start strictly after startTime. A clip
            // starting exactly at startTime is ignored, and on a tie the later clip in list order
            // wins.
            if (right == null && start2 > startTime) {
                right = v;
            } else if (right != null && start2 > startTime && start2 <= Integer.valueOf(right.start)) {
                right = v;
            }
        }

        if (right == null) {
            return Integer.MAX_VALUE;
        }
        // With startTime 300 and clips starting at 200, 900 and 600, the loop picks 600 and
        // returns 300.
        return Integer.valueOf(right.start) - startTime;
    }

    @Override
    public boolean isTimeFree(String id, int time) {
        List<VideoVoiceOverDraftModel> voices = draft.voiceOver;
        if (voices == null) {
            return true;
        }
        for (VideoVoiceOverDraftModel v : voices) {
            if (!v.id.equalsIgnoreCase(id)) {
                int start = Integer.valueOf(v.start);
                int end = Integer.valueOf(v.end);
                // Both ends are inclusive, so a time equal to another clip's end is not free.
                if (time >= start && time <= end) {
                    return false;
                }
            }
        }
        return true;
    }
}

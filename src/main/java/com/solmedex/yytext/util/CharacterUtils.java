/*
 * Pairs the characters shared by two strings for moving text and places them on x: diff builds the
 * pairs, needMove and stayHere look them up from the source and target side, and getOffset
 * interpolates a position.
 */
package com.solmedex.yytext.util;

import com.solmedex.yytext.texteffect.base.CharacterDiffResult;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CharacterUtils {

    /**
     * 比较字符串s1是否会通过移动到达字符串s2
     *
     * @return 位移的结果
     */
    public static List<CharacterDiffResult> diff(CharSequence from, CharSequence target) {
        List<CharacterDiffResult> list = new ArrayList<>();
        // Target indexes already claimed, so duplicate characters pair one to one: from "aa" to
        // "a" only the first 'a' is matched.
        Set<Integer> charMovedIndex = new HashSet<>();

        //1. 逐个比较每个字符的情况
        for (int i = 0; i < from.length(); i++) {
            char ch = from.charAt(i);
            //2. 查找相同的char
            for (int j = 0; j < target.length(); j++) {
                if (charMovedIndex.contains(j)) {
                    continue;
                }
                char eh = target.charAt(j);
                if (ch == eh) {
                    //2.1 char moved
                    charMovedIndex.add(j);
                    CharacterDiffResult diff = new CharacterDiffResult();
                    diff.fromIndex = i;
                    diff.moveIndex = j;
                    diff.c = ch;
                    list.add(diff);
                    break;
                }
            }
        }
        return list;
    }

    /**
     * Returns -1 for a source character with no match.
     */
    public static int needMove(int index, List<CharacterDiffResult> results) {
        for (CharacterDiffResult res : results) {
            if (index == res.fromIndex) {
                return res.moveIndex;
            }
        }
        return -1;
    }

    public static boolean stayHere(int index, List<CharacterDiffResult> results) {
        for (CharacterDiffResult res : results) {
            if (index == res.moveIndex) {
                return true;
            }
        }
        return false;
    }

    /**
     * Adds the widths of the first pre source characters to currentx and of the first index target
     * characters to endx, then blends: offsetP 0 gives the target position, 1 the source one. With
     * cw {10, 20}, pre 2, ew {5}, index 1 and both starts 0, offsetP 0.5 gives 5 + (30 - 5) * 0.5
     * = 17.5.
     */
    public static float getOffset(int index, int pre, float offsetP, float currentx, float endx, float[] cw, float[] ew) {
        for (int i = 0; i < pre; i++) {
            currentx += cw[i];
        }
        for (int j = 0; j < index; j++) {
            endx += ew[j];
        }
        return endx + (currentx - endx) * offsetP;
    }
}

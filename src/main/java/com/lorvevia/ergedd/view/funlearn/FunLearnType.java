/*
 * Four learning step kinds; allTypes builds a new array of them in declaration order.
 */
package com.lorvevia.ergedd.view.funlearn;

public enum FunLearnType {
    video,
    speak,
    quiz,
    review;

    public static FunLearnType[] allTypes() {
        return new FunLearnType[]{video, speak, quiz, review};
    }
}

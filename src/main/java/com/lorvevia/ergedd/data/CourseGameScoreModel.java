/*
 * Holds one public int score, which stays 0 until assigned.
 */
package com.lorvevia.ergedd.data;

public class CourseGameScoreModel {
    public int score;
}

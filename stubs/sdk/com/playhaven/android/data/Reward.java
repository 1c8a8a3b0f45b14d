// Stand-in for the PlayHaven SDK reward type (the code only passes lists of it on).
package com.playhaven.android.data;

public class Reward {
}

// Stand-in for Play Core's ReviewInfo: the token a successful review request gives.
package com.google.android.play.core.review;

public class ReviewInfo {
}

/*
 * Carries one Review for a create call; getReview returns null until setReview has run.
 */
package com.selnenix.core.request.api.v1;

import com.selnenix.core.model.Review;

/**
 * Body of the review creation.
 */
public class CreateReviewRequest {

    private Review review;

    public Review getReview() {
        return review;
    }

    public void setReview(Review review) {
        this.review = review;
    }
}

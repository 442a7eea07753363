/*
 * Holds one user's review of an app: reviewer name and email, review text, date, id and an integer
 * rating. Getters replace a null string with "", except getReviewId, which returns "0". getRating
 * returns 0 if no rating was set.
 */
package com.zalrenex.maas360.android.webservices.resources.v10.appcatalog;

public class AppUserReviews {

    String emailId;
    String reviewId;
    int              rating;
    String lastName;
    String firstName;
    String review;
    String reviewDate;

    public String getEmailId() {
        if (emailId != null) {
            return emailId;
        } else {
            return "";
        }
    }

    public String getFirstName() {
        if (firstName != null) {
            return firstName;
        } else {
            return "";
        }
    }

    public String getLastName() {
        if (lastName != null) {
            return lastName;
        } else {
            return "";
        }
    }

    public String getReviewId() {
        if (reviewId != null) {
            return reviewId;
        } else {
            return "0";
        }
    }

    public String getReviewDate() {
        if (reviewDate != null) {
            return reviewDate;
        } else {
            return "";
        }
    }

    public String getReview() {
        if (review != null) {
            return review;
        } else {
            return "";
        }
    }

    public int getRating() {
        return rating;
    }

    @Override
    public String toString() {
        // Prints the raw fields, so null values show as null, and the appId entry is always empty.
        return "AppUserReviews{" + "emailId='" + emailId + '\'' + ", reviewId='" + reviewId + '\'' + ", appId='" + ""
                + "', rating='" + rating + '\'' + ", lastName='" + lastName + '\'' + ", firstName='" + firstName + '\''
                + ", review='" + review + '\'' + ", reviewDate='" + reviewDate + '\'' + '}';
    }
}

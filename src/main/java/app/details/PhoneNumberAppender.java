/*
 * Appends an organization's phone number to a caller's builder, changing that builder in place.
 */
package app.details;

import uz.myid.android.sdk.capture.model.OrganizationDetails;

public final class PhoneNumberAppender {

    public static String appendPhoneNumber(OrganizationDetails details, StringBuilder builder) {
        // The result also holds any text already in the builder.
        return builder.append(details.getPhoneNumber()).toString();
    }
}

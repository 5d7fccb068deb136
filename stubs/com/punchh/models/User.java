/*
 * Stand-in for the Punchh SDK's user model (not served by any registry): the fields a stored user
 * carries.
 */
package com.punchh.models;

import com.google.gson.annotations.SerializedName;

public class User {
    @SerializedName("id")
    public String id;
    @SerializedName("first_name")
    public String firstName;
    @SerializedName("last_name")
    public String lastName;
    @SerializedName("email")
    public String email;
    @SerializedName("phone")
    public String phone;
    @SerializedName("birthday")
    public String birthday;
    @SerializedName("authentication_token")
    public String authenticationToken;
    @SerializedName("access_token")
    public String accessToken;
}

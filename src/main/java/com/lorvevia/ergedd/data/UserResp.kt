/*
 * Immutable pairing of a JWT token string with its User.
 */
package com.lorvevia.ergedd.data

data class UserResp(
    val jwt_token: String,
    val user: User
)

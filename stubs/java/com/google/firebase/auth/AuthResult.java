/* Stand-in for Firebase Authentication's sign-in result (the SDK is not served here). */
package com.google.firebase.auth;

/**
 * No methods here, unlike the library's AuthResult, which has getUser.
 */
public interface AuthResult {
}

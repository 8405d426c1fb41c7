// Stand-in for firebase-auth (see FirebaseAuth).
package com.google.firebase.auth;

public class AuthResult {
    AuthResult() {
    }
}

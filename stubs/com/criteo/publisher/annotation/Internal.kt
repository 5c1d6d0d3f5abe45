// Stand-in for Criteo's marker of members that only its own adapters use.
package com.criteo.publisher.annotation

@Retention(AnnotationRetention.BINARY)
@Target(AnnotationTarget.FIELD, AnnotationTarget.FUNCTION, AnnotationTarget.CLASS)
annotation class Internal(val value: String)

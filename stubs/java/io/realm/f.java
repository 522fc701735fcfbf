/*
 * Stand-in for the Realm database library (io.realm), written for this project because Realm's
 * native core does not run on a desktop JVM (Robolectric). Names follow the obfuscated calls in the
 * app (see Realm.java for the mapping). Not the real library.
 */
package io.realm;

/** Accessors of the SongLyric model (the interface Realm generates for it). */
public interface f {
    String d();
    String e();
    void a(String production_name);
    String f();
    void b(String text);
    String g();
    void c(String production_image);
    String h();
    void d(String status);
    String i();
    void e(String version);
    String j();
    void f(String updated);
}

/*
 * Stand-in for the Realm database library (io.realm), written for this project because Realm's
 * native core does not run on a desktop JVM (Robolectric). Names follow the obfuscated calls in the
 * app (see Realm.java for the mapping). Not the real library.
 */
package io.realm;

/** Accessors of the SongCategory model (the interface Realm generates for it). */
public interface j {
    String d();
    String e();
    void a(String singer_name);
    String f();
    void b(String singer_image);
    String g();
    void c(String status);
    String h();
    void d(String isNew);
    String i();
    void e(String order);
    String j();
    void f(String count);
    String k();
    void g(String description);
}

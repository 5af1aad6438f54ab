/* The replacement server's actions for posters and notifications (part of the stub server). */
package stub;

class PosterActions {

	static void register(final StubServer s) {
	}
}

/* The replacement server's actions for chat, live lessons and services (part of the stub server). */
package stub;

class ChatActions {

	static void register(final StubServer s) {
	}
}

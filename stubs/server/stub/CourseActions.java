/* The replacement server's actions for courses (part of the stub server). */
package stub;

class CourseActions {

	static void register(final StubServer s) {
	}
}

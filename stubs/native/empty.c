/* Stand-in for libc++_shared.so, libmarsxlog.so and libcgat-lib.so: an empty library. */
int cgms_native_stub(void) { return 0; }

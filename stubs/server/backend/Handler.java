package backend;

/**
 * One endpoint. Return {@code call.ok(data)} / {@code call.error(code, msg)} (a {@link Reply}),
 * or throw {@code call.fail(code, msg)}; any other returned object is sent as ok(thatObject).
 */
public interface Handler {
    Object handle(Call call) throws Exception;
}

/*
 * Stand-in for the company's API server: a refused call. With status 0 it answers HTTP 200 and
 * the failure envelope (code, error.message, error.errors); otherwise that HTTP status and
 * {"error":{"message":...}}.
 */
package stub.apiserver;

import com.lx.bluecollar.bean.user.ErrorsInfo;

import java.util.ArrayList;
import java.util.List;

final class ApiError extends RuntimeException {

    /** A failure with no special meaning to the app (codes "1" and "2" have one, "4…" re-login). */
    static final String CODE_FAILED = "3";

    final int status;
    final String code;
    final List<ErrorsInfo> errors = new ArrayList<>();

    private ApiError(int status, String code, String message) {
        super(message);
        this.status = status;
        this.code = code;
    }

    static ApiError fail(String message) {
        return new ApiError(0, CODE_FAILED, message);
    }

    static ApiError fail(String code, String message) {
        return new ApiError(0, code, message);
    }

    /** A bad parameter, reported in error.errors so the app shows its message. */
    static ApiError invalid(String parameter, String message) {
        ApiError error = new ApiError(0, CODE_FAILED, "参数错误");
        error.errors.add(new ErrorsInfo(parameter, message));
        return error;
    }

    static ApiError http(int status, String message) {
        return new ApiError(status, null, message);
    }
}

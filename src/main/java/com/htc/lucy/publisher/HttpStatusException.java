package com.htc.lucy.publisher;

/*package*/ class HttpStatusException extends Exception {
	/*package*/ HttpStatusException() {}
}

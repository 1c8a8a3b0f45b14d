package app.twitter;

/**
* Response of an API call; PayloadAdapter only holds it.
*/
class ApiResponse {
}

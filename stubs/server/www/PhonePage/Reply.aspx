<html><head><meta charset="utf-8"><title>投诉建议</title></head>
<body><h1>投诉建议</h1><form><textarea name="text"></textarea></form></body></html>

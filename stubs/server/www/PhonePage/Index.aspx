<html><head><meta charset="utf-8"><title>示例应用</title></head>
<body><h1>示例应用</h1><a href="Reply.aspx">投诉建议</a></body></html>

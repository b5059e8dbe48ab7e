{"preroll": {"id": 11, "title": "Előzetes reklám", "mobile_file": "http://videoapp.example/media/video/preroll.mp4",
             "click_url": "http://videoapp.example/elozetes", "mobile_click_url": "videoapp.example/m/elozetes",
             "click_text": "Tovább", "duration": 15, "priority": 1},
 "postroll": {"id": 12, "title": "Utólagos reklám", "mobile_file": "http://videoapp.example/media/video/postroll.mp4",
              "click_url": "videoapp.example/utolagos", "click_text": "Tovább", "duration": 10, "priority": 1}}
